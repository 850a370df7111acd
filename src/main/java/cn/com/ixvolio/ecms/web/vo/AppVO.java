/*
 * Carries one app for the views: its details, status, key and secret, bound template and reason,
 * enterprise name and code, and nested contact and parameter objects. BaseService's Gson is built
 * without serializeNulls, so any null field, a nested object included, is left out of the JSON.
 */
package cn.com.ixvolio.ecms.web.vo;

public class AppVO extends BaseVO {

	private String name;
	private String url;
	private String description;
	private Integer status;
	private String appKey;
	private String appSecret;
	/**
	 * Has the same name and type as ActionForm's templateID and reason, so a copy by same-named
	 * properties carries both across.
	 */
	private Integer templateID;
	private String reason;
	/**
	 * A String here, while AppForm holds the uploaded file, so the two are not copied by matching
	 * names.
	 */
	private String logo;
	private String enterpriseName;
	/**
	 * Named uscCode, while AppForm posts enterpriseUscCode.
	 */
	private String uscCode;
	private ContactVO contact;
	private AppParameterVO parameter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public Integer getTemplateID() {
		return templateID;
	}

	public void setTemplateID(Integer templateID) {
		this.templateID = templateID;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getUscCode() {
		return uscCode;
	}

	public void setUscCode(String uscCode) {
		this.uscCode = uscCode;
	}

	public ContactVO getContact() {
		return contact;
	}

	public void setContact(ContactVO contact) {
		this.contact = contact;
	}

	public AppParameterVO getParameter() {
		return parameter;
	}

	public void setParameter(AppParameterVO parameter) {
		this.parameter = parameter;
	}
}
