/*
 * Plain mutable holder for an integer local CA ID and a certificate string, filled through the
 * no-argument constructor and setters.
 */
package cn.com.ixvolio.ecms.mybatis.model.inner;

/**
 * Description ECMS 扩展属性
 */
public class ECMSModel {

    private Integer localCAId;
    private String certificate;

    public ECMSModel() {
    }

    public Integer getLocalCAId() {
        return localCAId;
    }

    public void setLocalCAId(Integer localCAId) {
        this.localCAId = localCAId;
    }

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

}
