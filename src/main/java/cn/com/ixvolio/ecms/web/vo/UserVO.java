/*
 * Holds an admin or developer account for the web layer. Because it extends RoleVO, a single
 * object stored in the session gives both the account data and the role mask the interceptors
 * test. Every field is a nullable wrapper or reference with a plain accessor. The tests build bare
 * instances with only ID and role set to drive the interceptors.
 */
package cn.com.ixvolio.ecms.web.vo;

import cn.com.ixvolio.lssf.vo.RoleVO;

import java.sql.Timestamp;

/**
 * An admin or developer account. It is a RoleVO, so the interceptors read its role bits straight
 * from the session. passwordSafetyID, question and answer are set only when the safety row was
 * loaded.
 */
public class UserVO extends RoleVO {

	/**
	 * getID and setID give a bean property named ID with both capitals, by the JavaBeans rule for
	 * names whose first two letters are capitals.
	 */
	private Integer ID;
	private String account;
	private String nickName;
	private String email;
	private String cellphone;
	private Integer status;
	private Timestamp createTime;
	private String identityImage;
	/**
	 * Key of the separate safety row, not of the account. The account page sends it back as the ID
	 * parameter so that an existing row is updated rather than a second one created.
	 */
	private Integer passwordSafetyID;
	/**
	 * Numeric code of the chosen safety question; the question text itself is not held here.
	 */
	private Integer question;
	private String answer;

	public Integer getID() {
		return ID;
	}

	public void setID(Integer ID) {
		this.ID = ID;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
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

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getIdentityImage() {
		return identityImage;
	}

	public void setIdentityImage(String identityImage) {
		this.identityImage = identityImage;
	}

	public Integer getPasswordSafetyID() {
		return passwordSafetyID;
	}

	public void setPasswordSafetyID(Integer passwordSafetyID) {
		this.passwordSafetyID = passwordSafetyID;
	}

	public Integer getQuestion() {
		return question;
	}

	public void setQuestion(Integer question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
