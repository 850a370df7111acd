/*
 * Carries one signer's identity and seal data: validateParameters checks the required fields in a
 * fixed order, and toString renders the whole object as JSON. The handwriting flag, set through
 * the boolean constructor or the setter, decides whether stamp is also required.
 */
package cn.com.ixvolio.ecms.web.form.client.seal;

import cn.com.ixvolio.ecms.exception.BadFormParameterException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 用户信息
 */
public class User {

	// 用户证件号 必填
	private String idno;

	// 用户证件类型 必填
	private String idtype = "1";

	// 用户姓名 必填
	private String name;

	// 用户手机号 必填
	private String phone;

	//印章数据（base64）
	private String stamp;
	
	// 签章属性
	private Rule rule;

	/**
	 * Defaults to false, so the no-argument constructor yields a user whose stamp is optional.
	 */
	private boolean handwriting = false; //用户签章，手写签名
	
	public User() {
	}

	public boolean isHandwriting() {
		return handwriting;
	}

	public void setHandwriting(boolean handwriting) {
		this.handwriting = handwriting;
	}

	public User(boolean isHandwriting) {
		this.handwriting = isHandwriting;
	}
	
	public String getIdno() {
		return idno;
	}

	public void setIdno(String idno) {
		this.idno = idno;
	}

	public String getIdtype() {
		return idtype;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public Rule getRule() {
		return rule;
	}

	public void setRule(Rule rule) {
		this.rule = rule;
	}

	private boolean emptyCheck(final String v) {
		// Only null and "" count as empty; a blank " " passes.
		if (null == v || "".equals(v)) {
			return true;
		} else {
			return false;
		}
	}

	public String getStamp() {
		return stamp;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	/**
	 * 校验
	 * 
	 * @throws BadFormParameterException
	 */
	public void validateParameters() throws BadFormParameterException {

		// Checked in the order idno, name, phone, idtype, then stamp; idtype starts as "1", so it
		// fails only if it is later set to null or "".
		if (emptyCheck(this.idno)) {
			throw new BadFormParameterException("客户身份证号码不能为空");
		} else if (emptyCheck(this.name)) {
			throw new BadFormParameterException("客户姓名不能为空");
		} else if (emptyCheck(this.phone)) {
			throw new BadFormParameterException("客户手机号码不能为空");
		} else if (emptyCheck(this.idtype)) {
			throw new BadFormParameterException("客户证件类型不能为空");
		} else if (handwriting && emptyCheck(this.stamp)) {//只有手写才需要验证 stamp
			throw new BadFormParameterException("客户笔迹签名不能为空");
		}

	}

	@Override
	public String toString() {
		Gson gson = new GsonBuilder().disableHtmlEscaping().create();
		return gson.toJson(this);
	}
}
