/*
 * Describes a certificate template: name, description, status, key algorithm, the issuing CA as a
 * nested CAVO, key-usage values, validity and exportability, plus subject and extension entries
 * held as SubjectAndExtensionVO lists. All members are plain accessors with no validation.
 */
package cn.com.ixvolio.ecms.web.vo;

import java.util.List;

public class TemplateVO extends BaseVO {

	private String name;

	private String description;

	/**
	 * Primitive int, so an unset status reads as 0, unlike CAVO, whose status stays null until
	 * set.
	 */
	private int status;

	private String keyAlgo;

	private CAVO ca;

	/**
	 * keyUsage, extendedKeyUsage and validity are Integer, so each can be null when not supplied.
	 */
	private Integer keyUsage;

	private Integer extendedKeyUsage;

	private Integer validity;

	private String privateKeyExportable;

	private List<SubjectAndExtensionVO> subjects;

	private List<SubjectAndExtensionVO> extensions;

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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getKeyAlgo() {
		return keyAlgo;
	}

	public void setKeyAlgo(String keyAlgo) {
		this.keyAlgo = keyAlgo;
	}

	public List<SubjectAndExtensionVO> getSubjects() {
		return subjects;
	}

	/**
	 * The list is stored as given, not copied, so later changes by the caller show up here, and
	 * getSubjects hands out the same list.
	 */
	public void setSubjects(List<SubjectAndExtensionVO> subjects) {
		this.subjects = subjects;
	}

	public List<SubjectAndExtensionVO> getExtensions() {
		return extensions;
	}

	public void setExtensions(List<SubjectAndExtensionVO> extensions) {
		this.extensions = extensions;
	}

	public CAVO getCa() {
		return ca;
	}

	public void setCa(CAVO ca) {
		this.ca = ca;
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

	public String getPrivateKeyExportable() {
		return privateKeyExportable;
	}

	public void setPrivateKeyExportable(String privateKeyExportable) {
		this.privateKeyExportable = privateKeyExportable;
	}

}
