/*
 * Holds the columns shared by most table models, such as ContactModel and UserModel, which extend
 * it; it has only fields and accessors, with no checks of its own.
 */
package cn.com.ixvolio.ecms.mybatis.model;

import java.sql.Timestamp;

/**
 * Columns every table row carries: id, status, creator and creation time.
 */
public class BaseModel {
	/**
	 * Null until the mapper fills it, for example on a new object before insertAdmin or insertApp.
	 * AdminService and AppService read it back after insert to log the new row's id.
	 */
	private Integer ID;
	private Integer status;
	private Integer createBy;
	private Timestamp createTime;

	public Integer getID() {
		return ID;
	}

	public void setID(Integer ID) {
		this.ID = ID;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getCreateBy() {
		return createBy;
	}

	public void setCreateBy(Integer createBy) {
		this.createBy = createBy;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}
}
