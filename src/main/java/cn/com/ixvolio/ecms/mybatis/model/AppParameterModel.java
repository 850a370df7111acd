/*
 * Carries per-app limits and counters, namely a rate limit, total and used quantities, a seal
 * switch and a server certificate ID, tied to an app through appID.
 */
package cn.com.ixvolio.ecms.mybatis.model;

public class AppParameterModel extends BaseModel {
	private Integer rateLimit;
	private Integer appID;
	private Integer totalQuantity;
	/**
	 * Starts at 0 rather than null, so a new instance reports no usage until a value is set;
	 * setUsedQuantity still accepts null.
	 */
	private Integer usedQuantity = 0;
	private Integer enableSeal = 0; //是否允许签章
	private Integer serverCertificateId; //证书服务端的证书ID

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

	public Integer getTotalQuantity() {
		return totalQuantity;
	}

	public void setTotalQuantity(Integer totalQuantity) {
		this.totalQuantity = totalQuantity;
	}

	public Integer getUsedQuantity() {
		return usedQuantity;
	}

	public void setUsedQuantity(Integer usedQuantity) {
		this.usedQuantity = usedQuantity;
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
}
