/*
 * Plain mutable holder for a service URL, an identity certificate, an identity private key and a
 * template ID, all kept as strings without checks. No constructor is declared, so Java supplies a
 * no-argument one and every field starts null.
 */
package cn.com.ixvolio.ecms.mybatis.model.inner;

public class UniRAModel {

    private String serviceUrl;
    private String identityCertificate;
    private String identityPrivateKey;
    private String templateID;

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getIdentityCertificate() {
        return identityCertificate;
    }

    public void setIdentityCertificate(String identityCertificate) {
        this.identityCertificate = identityCertificate;
    }

    public String getIdentityPrivateKey() {
        return identityPrivateKey;
    }

    public void setIdentityPrivateKey(String identityPrivateKey) {
        this.identityPrivateKey = identityPrivateKey;
    }

    public String getTemplateID() {
        return templateID;
    }

    public void setTemplateID(String templateID) {
        this.templateID = templateID;
    }
}
