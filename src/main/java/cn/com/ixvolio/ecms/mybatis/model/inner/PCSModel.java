/*
 * Holds a remote service URL, a key ID and an application PIN. SealServerCertificateModel.toVO
 * builds it from JSON with Gson, so the field names serve as the JSON keys.
 */
package cn.com.ixvolio.ecms.mybatis.model.inner;

/**
 * 远程服务信息
 */
public class PCSModel {

    private String serviceUrl;

    private String keyID;

    /**
     * keyPin 密码机应用PIN
     */
    private String keyPin;

    public PCSModel() {
    }

    /**
     * Arguments are stored in order into serviceUrl, keyID and keyPin.
     */
    public PCSModel(String url, String keyID, String pinCode) {
        this.serviceUrl = url;
        this.keyID = keyID;
        this.keyPin = pinCode;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getKeyID() {
        return keyID;
    }

    public void setKeyID(String keyID) {
        this.keyID = keyID;
    }

    public String getKeyPin() {
        return keyPin;
    }

    public void setKeyPin(String keyPin) {
        this.keyPin = keyPin;
    }
}
