/*
 * Template method checking its one argument with mask 16; "48" yields true because 48 & 16 == 16,
 * "15" false.
 */
package cn.com.ixvolio.ecms.freemarker;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class ResourceOfSystemAdmin extends ResourceChecker implements TemplateMethodModel {
	/**
	 * 检查系统管理员的权限
	 */
	@Override
	public Object exec(List list) throws TemplateModelException {
		return this.check(list, 16);
	}
}
