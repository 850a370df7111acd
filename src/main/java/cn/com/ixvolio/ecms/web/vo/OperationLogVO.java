/*
 * Carries one operation-log record on top of BaseVO, holding what was done, on what target and
 * field, by whom, from which address and when. Every property is a bare nullable field with one
 * getter and setter, and none of them is validated or converted.
 */
package cn.com.ixvolio.ecms.web.vo;

import java.sql.Timestamp;

public class OperationLogVO extends BaseVO {

	private Integer type;
	private String operation;
	private String result;
	private String target;
	private String field;
	private Integer fieldValue;
	private Integer operateBy;
	/**
	 * The accessors are getIP and setIP, so by the JavaBeans rule, which keeps a name whose first
	 * two letters are capitals, the bean property is named IP rather than iP.
	 */
	private String IP;
	/**
	 * java.sql.Timestamp rather than java.util.Date, so the value can go to and from a JDBC
	 * timestamp column without conversion.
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
}
