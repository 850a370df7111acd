/*
 * Holds only the row ID. BaseForm uses the same name and type, so same-name copies carry it
 * across.
 */
package cn.com.ixvolio.ecms.web.vo;

public class BaseVO {

	private Integer ID;

	public Integer getID() {
		return ID;
	}

	public void setID(Integer ID) {
		this.ID = ID;
	}
}
