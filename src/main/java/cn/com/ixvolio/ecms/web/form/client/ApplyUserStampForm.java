/*
 * Validates a personal user's stamp application: validateParameters checks name, then idno, then
 * idtype, then the location fields inherited from EnterpriseStampForm, and throws
 * BadFormParameterException with a Chinese message at the first failure.
 */
package cn.com.ixvolio.ecms.web.form.client;

import cn.com.ixvolio.ecms.exception.BadFormParameterException;

import org.springframework.util.StringUtils;

/**
 * 为个人用户印章申请提供
 */
public class ApplyUserStampForm extends EnterpriseStampForm {

	/**
	 * 证件号码
	 */
	private String idno;

	/**
	 * 证件类型
	 */
	private String idtype;

	/**
	 * 用户名称
	 */
	private String name;

	/**
	 * 用户手机号
	 */
	private String phone;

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

	@Override
	public void validateParameters() throws BadFormParameterException {

		if (StringUtils.isEmpty(name)) {
			throw new BadFormParameterException("姓名不能为空！");
		} else if (StringUtils.isEmpty(idno)) {
			throw new BadFormParameterException("证件号码不能为空！");
		} else if (!"1".equals(idtype)) {
			throw new BadFormParameterException("证件类型错误：" + idtype);
		} else {
			// locationmode is compared case-sensitively: "kw" needs a keyword, "pos" needs
			// coordinates, and anything else, null included, is rejected.
			if ("kw".equals(locationmode)) {
				if (StringUtils.isEmpty(this.keyword)) {
					throw new BadFormParameterException("关键字不能为空！");
				}
			} else if ("pos".equals(locationmode)) {
				// Coordinates fail only when both are -127, so posx -127 with posy 10 passes.
				if (-127 == posx.intValue()
						&& -127 == posy.intValue()) {
					throw new BadFormParameterException("定位坐标不能为空！");
				}
			} else {
				throw new BadFormParameterException("非法的定位类型：" + this.locationmode);
			}
		}
	}
}
