/*
 * Template method testing its argument against mask 128; "129" gives true while "127" gives false,
 * since 127 & 128 == 0.
 */
package cn.com.ixvolio.ecms.freemarker;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class ResourceOfSuperAdmin extends ResourceChecker implements TemplateMethodModel {
	/**
	 * 超管权限检查
	 */
	@Override
	public Object exec(List list) throws TemplateModelException {
		return this.check(list, 128);
	}
}
