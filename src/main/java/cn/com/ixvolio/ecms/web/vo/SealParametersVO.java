/*
 * Holds two URL strings, tsaUrl and ocspUrl, with plain accessors and no defaults, checks or
 * derived values.
 */
package cn.com.ixvolio.ecms.web.vo;

public class SealParametersVO {
	private String tsaUrl;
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
