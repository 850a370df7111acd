/*
 * Holds an app's registration data and converts it with toAppVO into an AppVO for the web layer.
 * Scalar fields are copied across, the logo bytes are encoded as a data URI, and the optional
 * ContactModel and AppParameterModel are copied into new ContactVO and AppParameterVO objects. ID
 * and status come from BaseModel getters rather than from fields declared here. Nothing is
 * validated, and null fields are copied as null.
 */
package cn.com.ixvolio.ecms.mybatis.model;

import cn.com.ixvolio.ecms.web.vo.AppParameterVO;
import cn.com.ixvolio.ecms.web.vo.AppVO;
import cn.com.ixvolio.ecms.web.vo.ContactVO;

import org.spongycastle.util.encoders.Base64;

public class AppModel extends BaseModel {
	private String name;
	private String url;
	private String description;
	/**
	 * Raw image bytes, which toAppVO turns into Base64 text, so the VO never carries the byte
	 * array itself.
	 */
	private byte[] logo;
	private String enterpriseName;
	private String enterpriseUscCode;
	private Integer userID;
	private String reason;
	private String appKey;
	private String appSecret;
	private Integer templateID;
	private ContactModel contact;
	private AppParameterModel parameter;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public byte[] getLogo() {
		return logo;
	}

	public void setLogo(byte[] logo) {
		this.logo = logo;
	}

	public String getEnterpriseName() {
		return enterpriseName;
	}

	public void setEnterpriseName(String enterpriseName) {
		this.enterpriseName = enterpriseName;
	}

	public String getEnterpriseUscCode() {
		return enterpriseUscCode;
	}

	public void setEnterpriseUscCode(String enterpriseUscCode) {
		this.enterpriseUscCode = enterpriseUscCode;
	}

	public Integer getUserID() {
		return userID;
	}

	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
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

	public ContactModel getContact() {
		return contact;
	}

	public void setContact(ContactModel contact) {
		this.contact = contact;
	}

	public AppParameterModel getParameter() {
		return parameter;
	}

	public void setParameter(AppParameterModel parameter) {
		this.parameter = parameter;
	}

	public Integer getTemplateID() {
		return templateID;
	}

	public void setTemplateID(Integer templateID) {
		this.templateID = templateID;
	}

	/**
	 * Builds a fresh AppVO on each call. userID is not copied, and enterpriseUscCode goes to the
	 * VO's uscCode property.
	 */
	public AppVO toAppVO() {
		AppVO av = new AppVO();
		av.setID(this.getID());
		av.setName(this.name);
		av.setUrl(this.url);
		av.setDescription(this.description);
		av.setStatus(this.getStatus());
		av.setAppKey(this.appKey);
		av.setAppSecret(this.appSecret);
		av.setTemplateID(this.templateID);
		av.setReason(this.reason);

		// When logo is null, no logo is set on the VO. The prefix always names PNG whatever the
		// bytes hold; for example, the bytes 0x01 0x02 0x03 become "data:image/png;base64,AQID".
		if (this.logo != null) {
			av.setLogo("data:image/png;base64," + Base64.toBase64String(this.logo));
		}
		av.setEnterpriseName(this.enterpriseName);
		av.setUscCode(this.enterpriseUscCode);

		// Contact fields are copied one by one into a new ContactVO, so the VO does not hold the
		// model object; a null contact leaves the VO's contact unset.
		if (this.contact != null) {
			ContactVO cv = new ContactVO();
			cv.setName(contact.getName());
			cv.setPhone(contact.getPhone());
			cv.setEmail(contact.getEmail());
			cv.setAddress(contact.getAddress());
			av.setContact(cv);
		}

		// A new AppParameterVO gets the ID, appID, limits, counts, seal flag and server
		// certificate ID; a null parameter leaves the VO's parameter unset.
		if (this.parameter != null) {
			AppParameterVO apv = new AppParameterVO();
			apv.setID(parameter.getID());
			apv.setAppID(parameter.getAppID());
			apv.setRateLimit(parameter.getRateLimit());
			apv.setTotalQuantity(parameter.getTotalQuantity());
			apv.setUsedQuantity(parameter.getUsedQuantity());
			apv.setEnableSeal(parameter.getEnableSeal());
			apv.setServerCertificateId(parameter.getServerCertificateId());
			av.setParameter(apv);
		}

		return av;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
