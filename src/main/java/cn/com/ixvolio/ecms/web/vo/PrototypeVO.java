/*
 * Mutable holder on top of BaseVO for a prototype's name, description, status and creator. Every
 * field is nullable, and no setter validates or converts its value.
 */
package cn.com.ixvolio.ecms.web.vo;

public class PrototypeVO extends BaseVO {

	private String name;
	private String description;
	/**
	 * Integer rather than int, so a status that was never set stays null instead of reading as 0.
	 */
	private Integer status;
	private String createBy;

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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}
}
