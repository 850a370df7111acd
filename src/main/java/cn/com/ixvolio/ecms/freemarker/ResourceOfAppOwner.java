/*
 * Template method calling check with mask 2; "3" gives true, since 3 & 2 == 2.
 */
package cn.com.ixvolio.ecms.freemarker;

import freemarker.template.TemplateMethodModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class ResourceOfAppOwner extends ResourceChecker implements TemplateMethodModel {

	@Override
	public Object exec(List list) throws TemplateModelException {
		return this.check(list, 2);
	}
}
