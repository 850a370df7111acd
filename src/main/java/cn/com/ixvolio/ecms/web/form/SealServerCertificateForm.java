/*
 * Gathers the data for a seal server certificate in one of three signing setups and validates only
 * the fields the chosen setup needs. signMode 1 keeps the private key on a PCS device and requires
 * its URL, key id and PIN. Mode 2 takes the certificate and the encrypted private key as Base64
 * strings. Any other value, including the default 0, is treated as a PFX upload that must include
 * a file. Alias, digest algorithm and unira fields are carried but not checked here.
 */
package cn.com.ixvolio.ecms.web.form;

import cn.com.ixvolio.ecms.exception.BadFormParameterException;

import org.springframework.util.StringUtils;
import org.springframework.web.multipart.commons.CommonsMultipartFile;

public class SealServerCertificateForm extends BaseForm {
    private String aliasName;        //别名
    private String certificate;      //印章证书的Base64值
    private String privateKey;       //印章证书对应的私钥密文Base64值
    /**
     * Primitive int, so a form that omits signMode binds 0 and falls into the PFX branch.
     */
    private int    signMode;         //签名方式
    /**
     * Declared as the concrete CommonsMultipartFile, so the field is only populated when the bound
     * multipart file is of that type.
     */
    private CommonsMultipartFile pfxFile;  //PFX证书文件
    private String pin;              //PFX证书私钥PIN
    private String pcsUrl;           //PCS服务地址，ECMS服务根据此地址访问PCS
    private String pcsKeyID;         //导入到PCS密码机上的签章证书私钥的KeyID
    private String pcsKeyPin;        //导入到PCS密码机上的签章证书私钥保护密码
    private String digestAlgorithm;  //进行PKCS7签名值运算时使用的摘要算法名称
    private String uniraUrl;
    private String uniraIdentityCertificate;    //ECMS服务进行身份验证时所使用的SSL证书
    private String uniraIdentityPrivateKey;     //用于身份验证的证书私钥
    private String uniraTemplateID;             //申请证书时使用的模板ID

    public String getAliasName() {
        return aliasName;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public int getSignMode() {
        return signMode;
    }

    public void setSignMode(int signMode) {
        this.signMode = signMode;
    }

    public String getPcsUrl() {
        return pcsUrl;
    }

    public void setPcsUrl(String pcsUrl) {
        this.pcsUrl = pcsUrl;
    }

    public String getPcsKeyID() {
        return pcsKeyID;
    }

    public void setPcsKeyID(String pcsKeyID) {
        this.pcsKeyID = pcsKeyID;
    }

    public String getPcsKeyPin() {
        return pcsKeyPin;
    }

    public void setPcsKeyPin(String pcsKeyPin) {
        this.pcsKeyPin = pcsKeyPin;
    }

    public String getUniraUrl() {
        return uniraUrl;
    }

    public void setUniraUrl(String uniraUrl) {
        this.uniraUrl = uniraUrl;
    }

    public String getUniraIdentityCertificate() {
        return uniraIdentityCertificate;
    }

    public void setUniraIdentityCertificate(String uniraIdentityCertificate) {
        this.uniraIdentityCertificate = uniraIdentityCertificate;
    }

    public String getUniraIdentityPrivateKey() {
        return uniraIdentityPrivateKey;
    }

    public void setUniraIdentityPrivateKey(String uniraIdentityPrivateKey) {
        this.uniraIdentityPrivateKey = uniraIdentityPrivateKey;
    }

    public String getUniraTemplateID() {
        return uniraTemplateID;
    }

    public void setUniraTemplateID(String uniraTemplateID) {
        this.uniraTemplateID = uniraTemplateID;
    }

    public String getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public CommonsMultipartFile getPfxFile() {
        return pfxFile;
    }

    public void setPfxFile(CommonsMultipartFile pfxFile) {
        this.pfxFile = pfxFile;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public SealServerCertificateForm() {
    }

    /**
     * The inline promise of no NullPointerException holds for the shown checks: each one uses
     * StringUtils.isEmpty or a null test, and signMode is primitive. A form with every field unset
     * therefore reaches the PFX branch and fails with its message.
     */
    @Override
    public void validateParameters() throws BadFormParameterException {
        //以下进行入参检查，需要确保不会抛出NullPointer异常

        //PCS模式
        if (signMode == 1) {//签章证书配置为PCS模式
            // Checks run in the order key id, URL, PIN and stop at the first blank one. Unlike
            // CAForm, the PCS URL format is not validated here.
            if (StringUtils.isEmpty(pcsKeyID)) {
                throw new BadFormParameterException("参数错误：PCS KeyID不能为空！");
            }

            if (StringUtils.isEmpty(pcsUrl)) {
                throw new BadFormParameterException("参数错误：PCS URL不能为空！");
            }

            if (StringUtils.isEmpty(pcsKeyPin)) {
                throw new BadFormParameterException("参数错误：PCS KeyPIN不能为空！");
            }
        } else if (signMode == 2) {//证书配置为本地模式
            // Both values are only checked for presence; whether the certificate parses or the key
            // matches it is not checked in this form.
            if (StringUtils.isEmpty(certificate)) {
                throw new BadFormParameterException("参数错误：证书值不能为空！");
            }

            if (StringUtils.isEmpty(privateKey)) {
                throw new BadFormParameterException("参数错误：私钥不能为空！");
            }
        } else {
            //PFX证书模式
            if (null == pfxFile) {
                // Reached only when pfxFile is null; the file's size and the pin field are not
                // checked in this branch.
                throw new BadFormParameterException("参数错误：未选择PFX证书！");
            }
        }
    }
}
