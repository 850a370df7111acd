/*
 * Template method passing its one argument to check with mask 4; "6" yields true since 6 & 4 == 4.
 */
package cn.com.ixvolio.ecms.freemarker;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class ResourceOfAppAdmin extends ResourceChecker implements TemplateMethodModel {
	/**
	 * 应用管理员权限检查
	 */
	@Override
	public Object exec(List list) throws TemplateModelException {
		return this.check(list, 4);
	}
}
