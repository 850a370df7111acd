package cn.com.ixvolio.ecms.mybatis.model;

/**
 * Password recovery question and answer of one account (userID is the admin or user id).
 */
public class PasswordSafetyModel extends BaseModel {
	private Integer userID;
	private Integer questionID;
	private String answer;

	public Integer getUserID() {
		return userID;
	}

	public void setUserID(Integer userID) {
		this.userID = userID;
	}

	public Integer getQuestionID() {
		return questionID;
	}

	public void setQuestionID(Integer questionID) {
		this.questionID = questionID;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
