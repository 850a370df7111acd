/*
 * Validates an organisation seal request in three stages run in order: the signature type and its
 * matching field, then the enterpriseStamp requirement driven by usePresetStamp, then the
 * inherited location mode. Each stage throws BadFormParameterException at its first failure, so a
 * request with several problems reports only the earliest one.
 */
package cn.com.ixvolio.ecms.web.form.client;

import cn.com.ixvolio.ecms.exception.BadFormParameterException;

import org.springframework.util.StringUtils;

/**
 * 为机构用户印章申请提供
 */
public class UserStampForm extends EnterpriseStampForm {

	/**
	 * pdfContent travels with the form, but no check in validateParameters reads it.
	 */
	private String pdfContent;

	/**
	 * 签章类型：handWriting、challengeCode 或 server
	 */
	private String type;

	/**
	 * 挑战码编号
	 */
	private String cid;

	/**
	 * 手写印章
	 */
	private String stamp;

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getStamp() {
		return stamp;
	}

	public void setStamp(String stamp) {
		this.stamp = stamp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPdfContent() {
		return pdfContent;
	}

	public void setPdfContent(String pdfContent) {
		this.pdfContent = pdfContent;
	}

	/**
	 * type is compared ignoring case; a server seal needs neither stamp nor cid.
	 */
	@Override
	public void validateParameters() throws BadFormParameterException {
		/*
		 * 手写印章
		 * */
		if ("handWriting".equalsIgnoreCase(type)) {
			// For handWriting only stamp is required; cid is not looked at.
			if (StringUtils.isEmpty(stamp)) {
				throw new BadFormParameterException("参数stamp不能为空！");
			}
		} else if ("challengeCode".equalsIgnoreCase(type)) {
			/*
			 * 挑战码
			 * */
			if (StringUtils.isEmpty(cid)) {
				throw new BadFormParameterException("参数cid不能为空！");
			}
		} else if (!"server".equalsIgnoreCase(type)) {
			throw new BadFormParameterException("非法的签章类型：" + type);
		}

		// Any usePresetStamp but an exact "yes" (null, "no", "YES") requires enterpriseStamp; "yes"
		// takes the stamp bound to the seal-server certificate.
		if (this.getUsePresetStamp() == null) {//为空，必须提供
			if (StringUtils.isEmpty(this.enterpriseStamp)) {
				throw new BadFormParameterException("参数enterpriseStamp不能为空！");
			}
		} else if (!"yes".equals(this.getUsePresetStamp())) {
			if (StringUtils.isEmpty(this.enterpriseStamp)) {
				throw new BadFormParameterException("参数enterpriseStamp不能为空！");
			}
		}

		// Unlike type, locationmode is matched case-sensitively, so "KW" is rejected.
		if ("kw".equals(locationmode)) {
			if (StringUtils.isEmpty(this.keyword)) {
				throw new BadFormParameterException("关键字不能为空！");
			}
		} else if ("pos".equals(locationmode)) {
			// Both coordinates must be -127 to fail; one real value is enough to pass.
			if (-127 == posx.intValue() && -127 == posy.intValue()) {
				throw new BadFormParameterException("定位坐标不能为空！");
			}
		} else {
			throw new BadFormParameterException("非法的定位类型：" + this.locationmode);
		}

	}
}
