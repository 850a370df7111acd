/*
 * Carries an app's name, URL, description, uploaded logo file and enterprise details as posted,
 * and adds no checks to the inherited empty validateParameters.
 */
package cn.com.ixvolio.ecms.web.form;

import org.springframework.web.multipart.commons.CommonsMultipartFile;

public class AppForm extends BaseForm {

	private String name;
	private String url;
	private String description;
	/**
	 * This is the uploaded file itself, while AppVO keeps logo as a String, so a copy by
	 * same-named properties skips it because the types differ.
	 */
	private CommonsMultipartFile logo;
	private String enterpriseName;
	/**
	 * AppVO names this value uscCode, so a copy by same-named properties leaves it behind.
	 */
	private String enterpriseUscCode;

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

	public CommonsMultipartFile getLogo() {
		return logo;
	}

	public void setLogo(CommonsMultipartFile logo) {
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
}
