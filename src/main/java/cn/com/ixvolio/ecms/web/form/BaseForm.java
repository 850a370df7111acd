package cn.com.ixvolio.ecms.web.form;

import cn.com.ixvolio.ecms.exception.BadFormParameterException;

/**
 * Fields every form carries. ID is the target row, createBy the acting admin or user and
 * remoteAddress the client's address; the controllers set the last two, not the posted form.
 */
public class BaseForm {

	private Integer ID;
	private Integer createBy;
	private String remoteAddress;

	public Integer getID() {
		return ID;
	}

	public void setID(Integer ID) {
		this.ID = ID;
	}

	public Integer getCreateBy() {
		return createBy;
	}

	public void setCreateBy(Integer createBy) {
		this.createBy = createBy;
	}

	public String getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(String remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	/**
	 * 参数校验。The base form has no rules; forms with rules override this.
	 */
	public void validateParameters() throws BadFormParameterException {
	}
}
