/*
 * Holds a chosen question as a number and its answer as posted text; no check is added to
 * validateParameters.
 */
package cn.com.ixvolio.ecms.web.form;

public class PasswordSafetyForm extends BaseForm {

	private Integer question;
	private String answer;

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
