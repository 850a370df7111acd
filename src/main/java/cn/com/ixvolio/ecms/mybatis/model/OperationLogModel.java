/*
 * Holds one audit record of an admin or app operation. toOperationLogVO copies it into the view
 * object that pages show.
 */
package cn.com.ixvolio.ecms.mybatis.model;

import cn.com.ixvolio.ecms.web.vo.OperationLogVO;

import java.sql.Timestamp;

/**
 * One operation log entry. field names the table column ("tb_app.id", ...) whose value is
 * fieldValue; operateBy is the admin or user that acted, from the address IP.
 */
public class OperationLogModel extends BaseModel {
	/**
	 * Boxed code with no range check here.
	 */
	private Integer type;
	private String operation;
	private String result;
	private String target;
	private String field;
	/**
	 * Integer, so only numeric keys such as row ids can be logged as the target value.
	 */
	private Integer fieldValue;
	private Integer operateBy;
	/**
	 * Client address of the request, as passed in by the service that logs the operation.
	 */
	private String IP;
	/**
	 * Separate from the inherited createTime. Only this time is copied to the view object.
	 */
	private Timestamp logTime;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public Integer getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(Integer fieldValue) {
		this.fieldValue = fieldValue;
	}

	public Integer getOperateBy() {
		return operateBy;
	}

	public void setOperateBy(Integer operateBy) {
		this.operateBy = operateBy;
	}

	public String getIP() {
		return IP;
	}

	public void setIP(String IP) {
		this.IP = IP;
	}

	public Timestamp getLogTime() {
		return logTime;
	}

	public void setLogTime(Timestamp logTime) {
		this.logTime = logTime;
	}

	/**
	 * Copies the id and every log field, but not the inherited status, createBy or createTime, so
	 * the view cannot show them. Values are handed over as the same references, with no
	 * conversion.
	 */
	public OperationLogVO toOperationLogVO() {
		OperationLogVO olv = new OperationLogVO();
		olv.setID(this.getID());
		olv.setType(this.type);
		olv.setOperation(this.operation);
		olv.setResult(this.result);
		olv.setTarget(this.target);
		olv.setField(this.field);
		olv.setFieldValue(this.fieldValue);
		olv.setOperateBy(this.operateBy);
		olv.setIP(this.IP);
		olv.setLogTime(this.logTime);
		return olv;
	}
}
