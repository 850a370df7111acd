/*
 * Carries a certificate template definition: name, description, key algorithm, issuing CA id, key
 * usages, validity and the private-key export flag. Subject and extension attributes arrive as
 * four string arrays each: name, short name, oid and value. validateParameters is empty, so
 * nothing is checked when the form is bound.
 */
package cn.com.ixvolio.ecms.web.form;

import cn.com.ixvolio.ecms.exception.BadFormParameterException;

public class TemplateForm extends BaseForm {
    private String name;
    private String description;
    private String keyAlgo;
    private Integer caID;                                //发证CA的ID
    private Integer[] keyUsage;                          //证书密钥用法
    /**
     * Primitive int, so an omitted validity binds as 0; this class fixes no unit for it.
     */
    private int validity;                                   //证书有效期
    private String privateKeyExportable;                    //是否允许导出私钥

    private String[] subject_name;
    private String[] subject_sname;
    private String[] subject_oid;
    private String[] subject_value;

    private String[] extension_name;
    private String[] extension_sname;
    private String[] extension_oid;
    private String[] extension_value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getCaID() {
        return caID;
    }

    public void setCaID(Integer caID) {
        this.caID = caID;
    }

    public String[] getSubject_sname() {
        return subject_sname;
    }

    public void setSubject_sname(String[] subject_sname) {
        this.subject_sname = subject_sname;
    }

    public String[] getExtension_sname() {
        return extension_sname;
    }

    public void setExtension_sname(String[] extension_sname) {
        this.extension_sname = extension_sname;
    }

    public String[] getSubject_name() {
        return subject_name;
    }

    public void setSubject_name(String[] subject_name) {
        this.subject_name = subject_name;
    }

    public String[] getSubject_oid() {
        return subject_oid;
    }

    public void setSubject_oid(String[] subject_oid) {
        this.subject_oid = subject_oid;
    }

    /**
     * Replaces a null or empty array with a one-element array holding an empty string, so callers
     * can index element 0. The replacement is written back to the field, so the getter changes
     * form state and later calls return that same array.
     */
    public String[] getSubject_value() {
        if (subject_value == null || subject_value.length == 0) {
            subject_value = new String[1];
            subject_value[0] = "";
        }
        return subject_value;
    }

    public void setSubject_value(String[] subject_value) {
        this.subject_value = subject_value;
    }

    public String[] getExtension_name() {
        return extension_name;
    }

    public void setExtension_name(String[] extension_name) {
        this.extension_name = extension_name;
    }

    public String[] getExtension_oid() {
        return extension_oid;
    }

    public void setExtension_oid(String[] extension_oid) {
        this.extension_oid = extension_oid;
    }

    /**
     * Same defaulting as the subject values: with no extension values posted, this returns one
     * element of length zero, while extension_name, extension_sname and extension_oid stay null.
     */
    public String[] getExtension_value() {
        if (extension_value == null || extension_value.length == 0) {
            extension_value = new String[1];
            extension_value[0] = "";
        }
        return extension_value;
    }

    public void setExtension_value(String[] extension_value) {
        this.extension_value = extension_value;
    }

    public String getKeyAlgo() {
        return keyAlgo;
    }

    public void setKeyAlgo(String keyAlgo) {
        this.keyAlgo = keyAlgo;
    }

    public Integer[] getKeyUsage() {
        return keyUsage;
    }

    public void setKeyUsage(Integer[] keyUsage) {
        this.keyUsage = keyUsage;
    }

    public int getValidity() {
        return validity;
    }

    public void setValidity(int validity) {
        this.validity = validity;
    }

    public String getPrivateKeyExportable() {
        return privateKeyExportable;
    }

    public void setPrivateKeyExportable(String privateKeyExportable) {
        this.privateKeyExportable = privateKeyExportable;
    }

    //本表单不进行参数校验
    @Override
    public void validateParameters() throws BadFormParameterException {
    }
}
