/*
 * Template method testing its single numeric argument against mask 8; "12" gives true, "7" false,
 * since 7 & 8 == 0.
 */
package cn.com.ixvolio.ecms.freemarker;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class ResourceOfAuditAdmin extends ResourceChecker implements TemplateMethodModel {
	/**
	 * 审计管理员权限检查
	 */
	@Override
	public Object exec(List list) throws TemplateModelException {
		return this.check(list, 8);
	}
}
