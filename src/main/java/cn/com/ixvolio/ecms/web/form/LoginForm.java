/*
 * Holds the login fields as posted, including the captcha entry, with no checks of its own.
 */
package cn.com.ixvolio.ecms.web.form;

/**
 * redirect_uri and p come from the interceptors' redirect to the login page.
 */
public class LoginForm extends BaseForm {

	private String account;
	private String password;
	private String captchaCode;
	/**
	 * The getter and setter keep the underscore so that Spring binds a parameter posted under the
	 * name redirect_uri.
	 */
	private String redirect_uri;
	private String p;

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

	public String getCaptchaCode() {
		return captchaCode;
	}

	public void setCaptchaCode(String captchaCode) {
		this.captchaCode = captchaCode;
	}

	public String getRedirect_uri() {
		return redirect_uri;
	}

	public void setRedirect_uri(String redirect_uri) {
		this.redirect_uri = redirect_uri;
	}

	public String getP() {
		return p;
	}

	public void setP(String p) {
		this.p = p;
	}
}
