/*
 * Carries one template field between layers on top of BaseVO. type chooses between subject and
 * extension as the class comment gives, and all five properties are nullable fields with plain
 * accessors and no checks.
 */
package cn.com.ixvolio.ecms.web.vo;

/**
 * One subject (type 1) or extension (type 2) field of a certificate template.
 */
public class SubjectAndExtensionVO extends BaseVO {

	private Integer type;
	private String name;
	private String sname;
	private String oid;
	private String value;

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
}
