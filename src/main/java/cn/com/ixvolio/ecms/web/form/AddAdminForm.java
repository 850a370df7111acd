/*
 * Carries the account, password and contact fields posted when an admin is added.
 * validateParameters is not overridden, so the inherited empty check accepts any value, null
 * included.
 */
package cn.com.ixvolio.ecms.web.form;

public class AddAdminForm extends BaseForm {

	private String account;
	/**
	 * Holds the password exactly as posted; this class neither hashes nor checks it.
	 */
	private String password;
	private String nickName;
	private String email;
	private String cellphone;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

}
