/*
 * Lets super and system administrators review and manage developer applications. The list works in
 * two steps: a GET view and a POST that returns DataTables JSON for a status. Further handlers
 * cover a detail page, posted actions such as approve or reject, parameter updates and a per-app
 * log of issued certificates. Mutating POSTs take the app ID from the path, stamp the form with
 * the acting admin and remote address, and redirect with a "messenger" flash prompt. AppService
 * handles the apps, TemplateService supplies templates for the detail view and CertificateService
 * supplies the issue log.
 */
package cn.com.ixvolio.ecms.controller.backend;

import cn.com.ixvolio.ecms.controller.BaseController;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.controller.common.CRUDController;
import cn.com.ixvolio.ecms.exception.BadFormParameterException;
import cn.com.ixvolio.ecms.exception.InvalidOperationException;
import cn.com.ixvolio.ecms.service.AppService;
import cn.com.ixvolio.ecms.service.CertificateService;
import cn.com.ixvolio.ecms.service.TemplateService;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.form.AppParameterForm;
import cn.com.ixvolio.ecms.web.vo.AppVO;
import cn.com.ixvolio.ecms.web.vo.CertificateVO;
import cn.com.ixvolio.ecms.web.vo.TemplateVO;
import cn.com.ixvolio.lssf.auth.AdminPassport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
@RequestMapping("/backend/app")
public class ManageDeveloperAppController extends BaseController implements CRUDController {

	@Autowired
	private AppService appService;

	@Autowired
	private TemplateService templateService;

	@Autowired
	private CertificateService certificateService;

	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/status/{status}", method = RequestMethod.GET)
	public String retrieveAll(@PathVariable("status") String status, ModelMap modelMap) {
		// The status is passed through unchanged for the view's table to POST back to the same
		// path.
		modelMap.put("status", status);
		return "backend/app/all";
	}

	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/status/{status}", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doRetrieveAll(@PathVariable("status") String status,
			@ModelAttribute DataTableCriterias dtc) {
		Map<String, Object> respMap = new HashMap<>();
		// The status and the acting admin's ID go to the query along with the criteria, and the
		// list is then shaped into the JSON reply.
		List<AppVO> apps = appService.queryAllApps(dtc, status, getAdminID());
		fillResponseMap(apps, dtc, respMap);
		return respMap;
	}

	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/{id}/detail", method = RequestMethod.GET)
	public String retrieveDetail(@PathVariable("id") Integer appID, ModelMap modelMap) {
		// The detail is fetched with the admin's ID, and the detail view also receives the list
		// from selectNormalTemplate.
		AppVO app = appService.queryAppDetailByAdmin(appID, getAdminID());
		modelMap.put("app", app);
		List<TemplateVO> tvs = templateService.selectNormalTemplate();
		modelMap.put("templates", tvs);
		return "backend/app/detail";
	}

	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/{id}/process", method = RequestMethod.POST)
	public String executeAction(@PathVariable("id") Integer appID, ActionForm actionForm,
			RedirectAttributes redirectAttributes) {
		actionForm.setID(appID);
		actionForm.setCreateBy(getAdminID());
		actionForm.setRemoteAddress(getRemoteAddress());
		// No exception is caught around processing, so a service failure propagates rather than
		// producing a prompt.
		appService.processApp(actionForm);
		// Only "approve" and "reject" count as review actions and return the admin to the 2audit
		// list; every other action goes to status/all.
		if (actionForm.getAction().equals("approve") || actionForm.getAction().equals("reject")) {
			redirectAttributes.addFlashAttribute("messenger", new Prompt("审核应用成功！"));
			return redirectTo("/backend/app/status/2audit");
		}
		redirectAttributes.addFlashAttribute("messenger", new Prompt("操作应用成功！"));
		return redirectTo("/backend/app/status/all");
	}

	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/{aid}/parameter", method = RequestMethod.POST)
	public String updateAppParameter(@PathVariable("aid") Integer appID, AppParameterForm apf,
			RedirectAttributes redirectAttributes) {
		try {
			// Validation runs before the form is stamped, so a BadFormParameterException returns a
			// code-0 prompt prefixed "参数错误:" and the service is never called.
			apf.validateParameters();
		} catch (BadFormParameterException e) {
			redirectAttributes.addFlashAttribute("messenger", new Prompt(0, "参数错误:" + e.getMessage()));
			return redirectTo("/backend/app/" + appID + "/detail");
		}
		apf.setCreateBy(getAdminID());
		apf.setRemoteAddress(getRemoteAddress());
		// The app ID from the path overwrites any ID bound from the form, so the update targets
		// the app in the URL.
		apf.setAppID(appID);
		appService.updateAppParameter(apf);
		redirectAttributes.addFlashAttribute("messenger", new Prompt("设置应用参数成功"));
		return redirectTo("/backend/app/" + appID + "/detail");
	}

	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/{aid}/log", method = RequestMethod.GET)
	public String retrieveCertificateLogs(@PathVariable("aid") Integer appID, ModelMap modelMap) {
		// The view gets only the app ID; its table then POSTs criteria to the same path to load
		// the rows.
		modelMap.put("appID", appID);
		return "backend/app/issue_log";
	}

	@AdminPassport({ "super_admin", "system_admin" })
	@ResponseBody
	@RequestMapping(value = "/{aid}/log", method = RequestMethod.POST)
	public Map<String, Object> doRetrieveCertificateLogs(@PathVariable("aid") Integer appID,
			@ModelAttribute DataTableCriterias dtc) {
		Map<String, Object> respMap = new HashMap<>();
		List<CertificateVO> certificateVOList = null;
		try {
			// The app ID from the path is passed with null as the second argument.
			certificateVOList = certificateService.selectCertificate(appID, null, dtc);
		} catch (InvalidOperationException e) {
			certificateVOList = new ArrayList<>();
			dtc.setTotalCount(0);
		}
		fillResponseMap(certificateVOList, dtc, respMap);
		return respMap;
	}

	@Override
	public String delete(@PathVariable("id") Integer targetID, RedirectAttributes redirectAttributes) {
		return null;
	}

	@Override
	public String update(@PathVariable("id") Integer targetID, RedirectAttributes redirectAttributes) {
		return null;
	}

	@Override
	public String create(ModelMap modelMap) {
		return null;
	}


}
