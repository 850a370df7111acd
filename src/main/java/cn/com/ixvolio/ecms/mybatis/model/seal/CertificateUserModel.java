package cn.com.ixvolio.ecms.mybatis.model.seal;

import cn.com.ixvolio.ecms.mybatis.model.BaseModel;

/**
 * Person whose certificate seals PDFs. uniqueId is the cid handed to the app. stampType 1 is the
 * printed-name stamp of seal/apply, 2 a handwriting stamp; status 1 is ready to sign, 2 signed.
 */
public class CertificateUserModel extends BaseModel {

    private String uniqueId;
    private String name;
    private Integer idType;
    private String idNo;
    private String phone;
    /** the base64's for the stamp image. */
    private String stamp;
    private Integer stampType = 1;
    private Integer certificateId;

    public CertificateUserModel() {
        setStatus(1);
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIdType() {
        return idType;
    }

    public void setIdType(Integer idType) {
        this.idType = idType;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getStamp() {
        return stamp;
    }

    public void setStamp(String stamp) {
        this.stamp = stamp;
    }

    public Integer getStampType() {
        return stampType;
    }

    public void setStampType(Integer stampType) {
        this.stampType = stampType;
    }

    public Integer getCertificateId() {
        return certificateId;
    }

    public void setCertificateId(Integer certificateId) {
        this.certificateId = certificateId;
    }
}
