package cn.com.ixvolio.ecms.web.form;

/**
 * The action posted by a list or detail page (approve, reject, freeze, delete), with the template
 * to bind and the reason when an app is approved or rejected.
 */
public class ActionForm extends BaseForm {

	private String action;
	private Integer templateID;
	private String reason;

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public Integer getTemplateID() {
		return templateID;
	}

	public void setTemplateID(Integer templateID) {
		this.templateID = templateID;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
