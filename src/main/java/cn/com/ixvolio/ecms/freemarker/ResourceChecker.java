package cn.com.ixvolio.ecms.freemarker;

import freemarker.template.TemplateModelException;

import java.util.List;

public class ResourceChecker {
	/**
	 * comparing role capability value, check whether user has capability of
	 * doing some role level action<br/>
	 * 角色资源检查
	 * 
	 * @param values
	 * @param roleValue
	 * @return
	 * @throws TemplateModelException
	 */
	public boolean check(List values, int roleValue) throws TemplateModelException {
		// The template must pass exactly one argument.
		if (values.size() != 1) {
			throw new TemplateModelException("Wrong arguments!");
		}
		try {
			String s = (String) values.get(0);
			int value = Integer.parseInt(s);
			// True only when every bit of roleValue is set. Example: value 6 with roleValue 4
			// gives 4, so true; with roleValue 8 it gives 0, so false.
			return (value & roleValue) == roleValue;
		}
		catch (Exception e) {
			throw new TemplateModelException("Wrong arguments!");
		}

	}
}
