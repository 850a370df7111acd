/*
 * Holds a name and a description as posted strings; the inherited validateParameters checks
 * neither, so either may be null.
 */
package cn.com.ixvolio.ecms.web.form;

public class PrototypeForm extends BaseForm {

	private String name;
	private String description;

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
}
