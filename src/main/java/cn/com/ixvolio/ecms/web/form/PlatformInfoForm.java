/*
 * Holds the platform title and overrides validateParameters so that an empty title is refused.
 */
package cn.com.ixvolio.ecms.web.form;

import cn.com.ixvolio.ecms.exception.BadFormParameterException;

import org.springframework.util.StringUtils;

public class PlatformInfoForm extends BaseForm {

	private String title;		//平台名称

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void validateParameters() throws BadFormParameterException {
		// StringUtils.isEmpty is true only for null or "", so a title made only of spaces passes.
		if (StringUtils.isEmpty(title))
			throw new BadFormParameterException("平台名称不能为空！");
	}
}
