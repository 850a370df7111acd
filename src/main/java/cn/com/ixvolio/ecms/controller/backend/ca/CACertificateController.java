/*
 * Serves the admin pages for CA service records under /backend/ca/certificate. The GET list
 * handler only picks a view, and the table rows come from the POST handler on the same path, which
 * queries CAService with the table criteria. The detail page combines one CA record with the local
 * CA certificates offered for binding from LocalCAService. Create and update stamp the acting
 * admin onto a CAForm, call CAService, and redirect to the list with a flash "messenger" Prompt.
 * Create binds its form through Spring, while update builds it from the injected request.
 */
package cn.com.ixvolio.ecms.controller.backend.ca;

import cn.com.ixvolio.ecms.controller.BaseController;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.controller.common.CRUDController;
import cn.com.ixvolio.ecms.exception.BadFormParameterException;
import cn.com.ixvolio.ecms.exception.CAServiceException;
import cn.com.ixvolio.ecms.service.CAService;
import cn.com.ixvolio.ecms.service.LocalCAService;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.form.CAForm;
import cn.com.ixvolio.ecms.web.vo.CAVO;
import cn.com.ixvolio.ecms.web.vo.LocalCAVO;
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
@RequestMapping(value = "/backend/ca/certificate")
public class CACertificateController extends BaseController implements
		CRUDController {

	/**
	 * Spring injects a proxy here that resolves to the current request, so update can read the
	 * posted parameters through getRequestForm even though the request is not one of its
	 * arguments.
	 */
	@Autowired
	HttpServletRequest httpServletRequest;

	@Autowired
	private CAService caService;

	@Autowired
	private LocalCAService localCAService;

	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/status/{status}", method = RequestMethod.GET)
	public String retrieveAll(@PathVariable("status") String status,
			ModelMap modelMap) {
		// Only the page shell is returned here. The rows are served by doRetrieveAll, which is
		// mapped to the same URL for POST.
		return "backend/ca/certificate/all";
	}

	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/status/{status}", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doRetrieveAll(@PathVariable("status") String status,
											 @ModelAttribute DataTableCriterias dtc) {
		Map<String, Object> respMap = new HashMap<String, Object>();
		List<CAVO> cavos = caService.selectAllCA(dtc);

		// The inherited fillResponseMap packs the rows and the criteria into respMap.
		// @ResponseBody then serializes that map as the reply to the table's POST.
		fillResponseMap(cavos, dtc, respMap);

		return respMap;
	}

	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/{id}/detail", method = RequestMethod.GET)
	public String retrieveDetail(@PathVariable("id") Integer targetID,
			ModelMap modelMap) {
		CAVO ca = caService.selectCA(targetID);
		modelMap.put("ca", ca);
		List<LocalCAVO> lcas = null;
		// A CAServiceException here is printed and otherwise ignored. "ssc" is then stored as
		// null, so the detail view still renders the CA but has no binding choices.
		try {
			lcas = localCAService.selectAllLocalCAForBinding();
		} catch (CAServiceException e) {
			e.printStackTrace();
		}
		modelMap.put("ssc", lcas);
		return "/backend/ca/certificate/detail";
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
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/{id}/update", method = RequestMethod.POST)
	public String update(@PathVariable("id") Integer targetID,
			RedirectAttributes redirectAttributes) {
		CAForm caForm = getRequestForm(CAForm.class, httpServletRequest);
		// The ID comes from the URL path and overrides any ID in the submitted parameters.
		caForm.setID(targetID);
		caForm.setCreateBy(this.getAdminID());
		Prompt prompt = null;
		try {
			caService.updateCA(caForm);
			prompt = new Prompt("更新CA服务成功！");
		} catch (CAServiceException e) {
			// On failure the exception message is appended to the prompt, and the redirect below
			// happens in both outcomes.
			prompt = new Prompt(0, "更新CA服务失败！原因："
					+ e.getMessage());
		}
		redirectAttributes.addFlashAttribute("messenger", prompt);
		return this.redirectTo("/backend/ca/certificate/status/all");
	}

	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/add", method = RequestMethod.GET)
	public String create(ModelMap modelMap) {
		return "backend/ca/certificate/add";
	}

	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/add", method = RequestMethod.POST)
	public String doCreate(CAForm caForm, ModelMap modelMap,
			RedirectAttributes redirectAttributes) {
		caForm.setRemoteAddress(this.getRemoteAddress());
		caForm.setCreateBy(this.getAdminID());
		Prompt prompt = null;
		try {
			// Validation runs before addNewCA, so a form that fails validation never reaches the
			// service.
			caForm.validateParameters();
			caService.addNewCA(caForm);
			prompt = new Prompt("添加CA服务成功");
		} catch (CAServiceException e) {
			prompt = new Prompt(0, "添加CA服务失败！原因："
					+ e.getMessage());
		} catch (BadFormParameterException e) {
			// Unlike a service failure, a bad form is not redirected. The add view is re-rendered
			// with the prompt in the model instead of in a flash attribute.
			prompt = new Prompt(0, "页面参数错误！原因："
					+ e.getMessage());
			modelMap.put("messenger", prompt);
			return "backend/ca/certificate/add";
		}
		redirectAttributes.addFlashAttribute("messenger", prompt);
		return this.redirectTo("/backend/ca/certificate/status/all");
	}
}
