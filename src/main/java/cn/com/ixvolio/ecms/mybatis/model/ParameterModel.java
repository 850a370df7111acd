/*
 * Holds one name/value setting row, such as the platform_info JSON. It does not extend BaseModel
 * and tracks who last updated the row and when, not who created it.
 */
package cn.com.ixvolio.ecms.mybatis.model;

import java.sql.Timestamp;

/**
 * One setting row, keyed by its name (ID); value holds the setting text.
 */
public class ParameterModel {
	/**
	 * A String key, unlike the Integer ID of the BaseModel rows.
	 */
	private String ID;
	private String value;
	private Integer updateBy;
	private Timestamp updateTime;

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Integer getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(Integer updateBy) {
		this.updateBy = updateBy;
	}

	public Timestamp getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Timestamp updateTime) {
		this.updateTime = updateTime;
	}
}
