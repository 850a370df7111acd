/*
 * Holds one named field of a certificate template, with its short name, OID and value.
 * toSubjectAndExtensionVO turns it into the view object.
 */
package cn.com.ixvolio.ecms.mybatis.model;

import cn.com.ixvolio.ecms.web.vo.SubjectAndExtensionVO;

/**
 * One subject (type 1) or extension (type 2) field of a certificate template.
 */
public class SubjectAndExtensionModel extends BaseModel {
	/**
	 * Groups fields by template. It is not copied to the view object.
	 */
	private Integer templateID;
	private Integer type;
	private String name;
	/**
	 * Short name of the field. It is kept apart from name, and both are copied to the view.
	 */
	private String sname;
	private String oid;
	private String value;

	public Integer getTemplateID() {
		return templateID;
	}

	public void setTemplateID(Integer templateID) {
		this.templateID = templateID;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSname() {
		return sname;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Copies id, type, name, sname, oid and value. templateID, status, createBy and createTime are
	 * left out.
	 */
	public SubjectAndExtensionVO toSubjectAndExtensionVO() {
		SubjectAndExtensionVO sev = new SubjectAndExtensionVO();
		sev.setID(this.getID());
		sev.setType(this.type);
		sev.setName(this.name);
		sev.setSname(this.sname);
		sev.setOid(this.oid);
		sev.setValue(this.value);
		return sev;
	}
}
