/*
 * Carries per-application quota settings: total issuance quantity, API rate limit, and the seal
 * switch with its server certificate id. validateParameters bounds only the quantity and the rate
 * limit. enableSeal starts at 0, so sealing stays off when that field is not submitted.
 */
package cn.com.ixvolio.ecms.web.form;

import cn.com.ixvolio.ecms.exception.BadFormParameterException;

public class AppParameterForm extends ActionForm {
    private Integer totalQuantity;      //应用总发证数量
    private Integer rateLimit;          //应用API访问频率
    private Integer appID;                 //应用的id

    private Integer enableSeal = 0;     //是否启用签章功能，1为启动该功能
    private Integer serverCertificateId;//签章应用使用的证书编号

    public Integer getTotalQuantity() {
        return totalQuantity;
    }

    public void setTotalQuantity(Integer totalQuantity) {
        this.totalQuantity = totalQuantity;
    }

    public Integer getRateLimit() {
        return rateLimit;
    }

    public void setRateLimit(Integer rateLimit) {
        this.rateLimit = rateLimit;
    }

    public Integer getAppID() {
        return appID;
    }

    public void setAppID(Integer appID) {
        this.appID = appID;
    }

    public Integer getEnableSeal() {
        return enableSeal;
    }

    public void setEnableSeal(Integer enableSeal) {
        this.enableSeal = enableSeal;
    }

    public Integer getServerCertificateId() {
        return serverCertificateId;
    }

    public void setServerCertificateId(Integer serverCertificateId) {
        this.serverCertificateId = serverCertificateId;
    }
    @Override
    public void validateParameters() throws BadFormParameterException {
        // compareTo accepts exactly 999999999 and rejects 1000000000; there is no lower bound, so
        // zero or negative counts pass.
        if (totalQuantity.compareTo(999999999) > 0) {
            throw new BadFormParameterException("发证数量不能超出最大值！");
        }

        // Inclusive range: 1 and 500 pass, while 0 and 501 fail.
        if (rateLimit > 500 || rateLimit < 1) {
            throw new BadFormParameterException("API访问频率必须在1到500之间！");
        }
    }
}
