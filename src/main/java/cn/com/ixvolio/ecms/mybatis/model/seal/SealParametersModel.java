/*
 * Carries two signing endpoint URLs, one for timestamping and one for OCSP, as plain strings with
 * no validation; both start null.
 */
package cn.com.ixvolio.ecms.mybatis.model.seal;

/**
 * 签名服务参数
 */
public class SealParametersModel {

    /**
     * 签名时间戳 URL.
     */
    private String tsaUrl;

    /**
     * 签名OCSP服务 URL.
     */
    private String ocspUrl;

    public String getTsaUrl() {
        return tsaUrl;
    }

    public void setTsaUrl(String tsaUrl) {
        this.tsaUrl = tsaUrl;
    }

    public String getOcspUrl() {
        return ocspUrl;
    }

    public void setOcspUrl(String ocspUrl) {
        this.ocspUrl = ocspUrl;
    }
}
