/*
 * Serves the admin pages for certificate templates under /backend/ca/template. The list works like
 * the CA list: GET returns the page, and POST on the same path returns TemplateService rows packed
 * by fillResponseMap. The detail and add pages both load the CAs available for binding from
 * CAService, so a template can be tied to a CA. doCreate stamps the admin and remote address onto
 * the TemplateForm, hands it to TemplateService, and redirects to the list with a flash
 * "messenger" Prompt.
 */
package cn.com.ixvolio.ecms.controller.backend.ca;

import cn.com.ixvolio.ecms.controller.BaseController;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.controller.common.CRUDController;
import cn.com.ixvolio.ecms.exception.BadFormParameterException;
import cn.com.ixvolio.ecms.exception.CAServiceException;
import cn.com.ixvolio.ecms.service.CAService;
import cn.com.ixvolio.ecms.service.TemplateService;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.form.TemplateForm;
import cn.com.ixvolio.ecms.web.vo.CAVO;
import cn.com.ixvolio.ecms.web.vo.TemplateVO;
import cn.com.ixvolio.lssf.auth.AdminPassport;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value = "/backend/ca/template")
public class CertificateTemplateController extends BaseController implements
		CRUDController {

	@Autowired
	private CAService caService;

	@Autowired
	private TemplateService templateService;
	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/status/{status}", method = RequestMethod.GET)
	public String retrieveAll(@PathVariable("status") String status,
			ModelMap modelMap) {
		return "backend/ca/template/all";
	}

	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/status/{status}", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doRetrieveAll(@PathVariable("status") String status,
											 @ModelAttribute DataTableCriterias dtc) {
		Map<String, Object> respMap = new HashMap<String, Object>();
		List<TemplateVO> templateVOs = templateService
				.selectAllTemplate(dtc);
		fillResponseMap(templateVOs, dtc, respMap);
		return respMap;
	}

	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/{id}/detail", method = RequestMethod.GET)
	public String retrieveDetail(@PathVariable("id") Integer targetID,
			ModelMap modelMap) {
		// A single catch covers both lookups and both puts. If either lookup throws, neither "cas"
		// nor "template" is set. Only "error" holds the message, and the view still renders.
		try{
		TemplateVO tv = templateService.selectTemplate(targetID);
		// This is the same CA binding list that create loads for the add page.
		List<CAVO> cas = caService.selectAllCAForBinding();
		modelMap.put("cas", cas);
		modelMap.put("template", tv);
		}catch(Exception e){
			modelMap.put("error", e.getMessage());
		}
		return "backend/ca/template/detail";
	}

	@Override
	public String executeAction(@PathVariable("id") Integer targetID,
			ActionForm af, RedirectAttributes redirectAttributes) {
		return null;
	}

	@Override
	@RequestMapping(value = "/{id}/delete", method = RequestMethod.GET)
	public String delete(@PathVariable("id") Integer targetID,
			RedirectAttributes redirectAttributes) {
		return null;
	}

	@Override
	@RequestMapping(value = "/{id}/update", method = RequestMethod.POST)
	public String update(@PathVariable("id") Integer targetID,
			RedirectAttributes redirectAttributes) {
		return null;
	}

	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/add", method = RequestMethod.GET)
	public String create(ModelMap modelMap) {
		try {
			// If this lookup throws a CAServiceException, "cas" is left unset. The add page then
			// renders with a Prompt carrying code 1 and the exception message.
			List<CAVO> cas = caService.selectAllCAForBinding();
			modelMap.put("cas", cas);
		} catch (CAServiceException e) {
			modelMap.put("messenger", new Prompt(
					1, e.getMessage()));
		}
		return "backend/ca/template/add";
	}

	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/add", method = RequestMethod.POST)
	public String doCreate(TemplateForm form, HttpServletRequest request,
			RedirectAttributes redirectAttributes) {
		// The admin ID and remote address are set before the service call, so addNewTemplate
		// receives the acting admin with the form.
		form.setCreateBy(this.getAdminID());
		form.setRemoteAddress(this.getRemoteAddress());
		Prompt prompt = null;
		try {
			templateService.addNewTemplate(form);
			prompt = new Prompt("创建证书模板成功！");
		} catch (BadFormParameterException e) {
			prompt = new Prompt(1, "创建证书模板失败！" + "错误信息："
					+ e.getMessage());
		}
		redirectAttributes.addFlashAttribute("messenger", prompt);
		return this.redirectTo("/backend/ca/template/status/all");
	}

}
