package cn.com.ixvolio.ecms.mybatis.model.inner;

/**
 * Certificate (Base64) and its encrypted private key, kept as JSON in a seal server certificate's
 * parameter.
 */
public class CertificateAndKeyModel {

    private String certificate;
    private String privateKey;

    public String getCertificate() {
        return certificate;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
}
