/*
 * Holds an account row, shared by AdminModel. toUserVO is the one place that turns it into the
 * session and page object: the password is dropped, the image is turned into a data URL, and the
 * recovery question is copied only when it was loaded.
 */
package cn.com.ixvolio.ecms.mybatis.model;

import cn.com.ixvolio.ecms.web.vo.UserVO;

import org.spongycastle.util.encoders.Base64;

/**
 * Account of a developer (app owner); passwordSafety is loaded only by the WithPasswordSafety
 * queries.
 */
public class UserModel extends BaseModel {
	private String account;
	/**
	 * AdminService stores the output of transferPassword here, never the typed password.
	 */
	private String password;
	private String nickName;
	private String email;
	private String cellphone;
	private Integer role;
	/**
	 * Raw image bytes. toUserVO only encodes them when they are non-null.
	 */
	private byte[] identityImage;
	private PasswordSafetyModel passwordSafety;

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

	public Integer getRole() {
		return role;
	}

	public void setRole(Integer role) {
		this.role = role;
	}

	public byte[] getIdentityImage() {
		return identityImage;
	}

	public void setIdentityImage(byte[] identityImage) {
		this.identityImage = identityImage;
	}

	public PasswordSafetyModel getPasswordSafety() {
		return passwordSafety;
	}

	public void setPasswordSafety(PasswordSafetyModel passwordSafety) {
		this.passwordSafety = passwordSafety;
	}

	/**
	 * The password is not copied. The safety question is copied only when it was loaded.
	 */
	public UserVO toUserVO() {
		// Status and createTime come from BaseModel, but createBy is not copied.
		UserVO uv = new UserVO();
		uv.setID(this.getID());
		uv.setStatus(this.getStatus());
		uv.setCreateTime(this.getCreateTime());
		uv.setAccount(this.account);
		uv.setNickName(this.nickName);
		uv.setEmail(this.email);
		uv.setCellphone(this.cellphone);
		uv.setRole(this.role);
		if (this.identityImage != null) {
			// The prefix always says PNG, whatever the bytes really are. For example, bytes
			// {1,2,3} become "data:image/png;base64,AQID".
			uv.setIdentityImage("data:image/png;base64," + Base64.toBase64String(this.identityImage));
		}
		// Null when the row came from a query without the recovery data. The VO's recovery fields
		// then stay unset, and the caller cannot tell this from an account that has no question.
		if (this.passwordSafety != null) {
			uv.setPasswordSafetyID(passwordSafety.getID());
			uv.setQuestion(passwordSafety.getQuestionID());
			uv.setAnswer(passwordSafety.getAnswer());
		}
		return uv;
	}
}
