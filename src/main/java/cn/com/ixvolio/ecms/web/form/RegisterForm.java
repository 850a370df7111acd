/*
 * Holds every field the account flows may post, so any one request fills only some of them and the
 * rest stay null. validateParameters is not overridden, so empty and null values pass here.
 */
package cn.com.ixvolio.ecms.web.form;

import org.springframework.web.multipart.commons.CommonsMultipartFile;

/**
 * Serves registration, account update, password change and password recovery. target "safety"
 * sends an account update back to the safety page.
 */
public class RegisterForm extends BaseForm {

	private String account;
	private String password;
	/**
	 * Posted beside password; no code in this class compares the two.
	 */
	private String oldPassword;
	private String nickName;
	private String email;
	private String cellphone;
	/**
	 * An uploaded file, which Spring fills from a multipart part of the request rather than from a
	 * text parameter.
	 */
	private CommonsMultipartFile identityImage;
	/**
	 * A free string; this class does not limit it to known values.
	 */
	private String target;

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

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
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

	public CommonsMultipartFile getIdentityImage() {
		return identityImage;
	}

	public void setIdentityImage(CommonsMultipartFile identityImage) {
		this.identityImage = identityImage;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
