/*
 * Describes a certificate template with its key algorithm, key usage, extended key usage,
 * validity, and subject and extension entries. It is tied to a CA by caID and optionally by an
 * embedded CAModel. toTemplateVO copies a subset of the fields into a TemplateVO and converts the
 * embedded CA through CAModel.toCAVO.
 */
package cn.com.ixvolio.ecms.mybatis.model;

import cn.com.ixvolio.ecms.web.vo.TemplateVO;

import java.util.List;

public class TemplateModel extends BaseModel {
	private String name;
	private String description;
	private String keyAlgo;
	/**
	 * caID and caService can both be set, but toTemplateVO reads only caService, so a template
	 * with a caID and no loaded caService yields a VO without a CA.
	 */
	private Integer caID;
	private CAModel caService;
	private Integer keyUsage;
	private Integer extendedKeyUsage;
	private Integer validity;
	private String privateKeyExportable; //私钥是否可导出
	private List<SubjectAndExtensionModel> subjectAndExtension;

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

	public String getKeyAlgo() {
		return keyAlgo;
	}

	public void setKeyAlgo(String keyAlgo) {
		this.keyAlgo = keyAlgo;
	}

	public Integer getCaID() {
		return caID;
	}

	public void setCaID(Integer caID) {
		this.caID = caID;
	}

	public Integer getKeyUsage() {
		return keyUsage;
	}

	public void setKeyUsage(Integer keyUsage) {
		this.keyUsage = keyUsage;
	}

	public Integer getExtendedKeyUsage() {
		return extendedKeyUsage;
	}

	public void setExtendedKeyUsage(Integer extendedKeyUsage) {
		this.extendedKeyUsage = extendedKeyUsage;
	}

	public Integer getValidity() {
		return validity;
	}

	public void setValidity(Integer validity) {
		this.validity = validity;
	}

	public List<SubjectAndExtensionModel> getSubjectAndExtension() {
		return subjectAndExtension;
	}

	public void setSubjectAndExtension(List<SubjectAndExtensionModel> subjectAndExtension) {
		this.subjectAndExtension = subjectAndExtension;
	}

	public CAModel getCaService() {
		return caService;
	}

	public void setCaService(CAModel caService) {
		this.caService = caService;
	}

	public String getPrivateKeyExportable() {
		return privateKeyExportable;
	}

	public void setPrivateKeyExportable(String privateKeyExportable) {
		this.privateKeyExportable = privateKeyExportable;
	}

	/**
	 * extendedKeyUsage, caID and subjectAndExtension are not copied to the VO.
	 */
	public TemplateVO toTemplateVO() {
		TemplateVO tv = new TemplateVO();
		tv.setID(this.getID());
		tv.setStatus(this.getStatus());
		tv.setName(this.name);
		tv.setDescription(this.description);
		tv.setKeyAlgo(this.keyAlgo);
		tv.setKeyUsage(this.keyUsage);
		tv.setValidity(this.validity);
		tv.setPrivateKeyExportable(this.privateKeyExportable);
		// Delegates to toCAVO, which parses the CA's parameter JSON, so a malformed CA parameter
		// makes this conversion throw as well.
		if (caService != null) {
			tv.setCa(caService.toCAVO());
		}
		return tv;
	}
}
