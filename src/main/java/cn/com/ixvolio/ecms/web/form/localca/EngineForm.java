/*
 * Holds one posted engine type string, unchecked, because validateParameters is inherited empty.
 */
package cn.com.ixvolio.ecms.web.form.localca;

import cn.com.ixvolio.ecms.web.form.BaseForm;

public class EngineForm extends BaseForm {

	private String engineType;

	public String getEngineType() {
		return engineType;
	}

	public void setEngineType(String engineType) {
		this.engineType = engineType;
	}
}
