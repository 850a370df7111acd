/*
 * Holds an app's limit and usage counts, its seal setting and a server certificate id. All are
 * nullable Integers, so an unset value stays null rather than 0.
 */
package cn.com.ixvolio.ecms.web.vo;

public class AppParameterVO extends BaseVO {

	/**
	 * Spelled appID, while serverCertificateId uses Id. BaseService's Gson has no naming policy,
	 * so it reads and writes the field names exactly as spelled.
	 */
	private Integer appID;
	private Integer rateLimit;
	private Integer totalQuantity;
	private Integer usedQuantity;
	private Integer enableSeal;
	private Integer serverCertificateId;

	public Integer getAppID() {
		return appID;
	}

	public void setAppID(Integer appID) {
		this.appID = appID;
	}

	public Integer getRateLimit() {
		return rateLimit;
	}

	public void setRateLimit(Integer rateLimit) {
		this.rateLimit = rateLimit;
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
