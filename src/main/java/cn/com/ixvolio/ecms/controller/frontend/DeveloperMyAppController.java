/*
 * Spring MVC handlers under /user/app that let a developer list, view, add and edit their own
 * applications and see the certificate request log of one app. List pages use a GET/POST pair on
 * the same path: GET returns the view, and POST takes DataTableCriterias and returns a map built
 * by the inherited fillResponseMap. Queries and updates pass the current user ID from
 * BaseController, and IDs from the path overwrite whatever the bound forms carry. Edits report
 * back through a Prompt in the "messenger" flash attribute and redirect to the app's detail page.
 */
package cn.com.ixvolio.ecms.controller.frontend;

import cn.com.ixvolio.ecms.controller.BaseController;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.controller.common.CRUDController;
import cn.com.ixvolio.ecms.exception.AppServiceException;
import cn.com.ixvolio.ecms.exception.InvalidOperationException;
import cn.com.ixvolio.ecms.service.AppService;
import cn.com.ixvolio.ecms.service.CertificateService;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.form.AppForm;
import cn.com.ixvolio.ecms.web.form.ContactForm;
import cn.com.ixvolio.ecms.web.vo.AppVO;
import cn.com.ixvolio.ecms.web.vo.CertificateVO;
import cn.com.ixvolio.lssf.auth.AdminPassport;

import java.util.ArrayList;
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

/**
 * 开发者商店 业务操作
 */
@Controller
@RequestMapping(value = "/user/app")
public class DeveloperMyAppController extends BaseController implements CRUDController {

	@Autowired
	private AppService appService;

	@Autowired
	private CertificateService certificateService;

	/**
	 * 查看开发者所有应用
	 * 
	 * @return
	 */
	@Override
	@AdminPassport("app_owner")
	@RequestMapping(value = "/status/{status}", method = RequestMethod.GET)
	public String retrieveAll(@PathVariable(value = "status") String status, ModelMap modelMap) {

		// The GET returns only the view and loads no data. Rows are fetched by the POST mapping on
		// the same path.
		return "frontend/user/app/all";
	}

	/**
	 * 查看应用列表，分页展示
	 * 
	 * @param dtc
	 * @return
	 */
	@Override
	@AdminPassport("app_owner")
	@RequestMapping(value = "/status/{status}", method = RequestMethod.POST)
	public @ResponseBody Map<String, Object> doRetrieveAll(@PathVariable(value = "status") String status,
			@ModelAttribute DataTableCriterias dtc) {

		Map<String, Object> respMap = new HashMap<String, Object>();
		// 根据条件查询应用数据
		List<AppVO> apps = appService.queryDeveloperAllApps(dtc, status, getUserID());

		// fillResponseMap fills respMap from the result list and the criteria; the catch path of
		// the certificate-log handler sets the criteria's total count to 0 before calling it.
		fillResponseMap(apps, dtc, respMap);

		return respMap;
	}

	@Override
	@AdminPassport("app_owner")
	@RequestMapping(value = "/{id}/detail", method = RequestMethod.GET)
	public String retrieveDetail(@PathVariable(value = "id") Integer targetID, ModelMap modelMap) {

		// The app is looked up together with the current user ID, not by ID alone.
		AppVO app = appService.queryAppForUser(targetID, getUserID());
		modelMap.put("app", app);

		return "frontend/user/app/detail";
	}

	/**
	 * 更新应用信息
	 * 
	 * @param appID
	 * @param af
	 * @param redirectAttributes
	 * @return
	 */
	@AdminPassport("app_owner")
	@RequestMapping(value = "/{aid}/info/update", method = RequestMethod.POST)
	public String updateAppInfo(@PathVariable(value = "aid") Integer appID, AppForm af, RedirectAttributes redirectAttributes) {

		// The path ID overwrites any posted ID, and createBy and the address are overwritten from
		// the session and the request.
		af.setID(appID);
		af.setCreateBy(getUserID());
		af.setRemoteAddress(getRemoteAddress());
		appService.updateAppInfo(af);

		redirectAttributes.addFlashAttribute("messenger", new Prompt("更新应用信息成功！"));

		// The flash prompt set just above survives this redirect, so the detail page can show it.
		return redirectTo("/user/app/" + appID + "/detail");
	}

	/**
	 * 更新应用联系人信息
	 * 
	 * @param appID
	 * @param cf
	 * @param redirectAttributes
	 * @return
	 */
	@AdminPassport("app_owner")
	@RequestMapping(value = "/{aid}/contact/update", method = RequestMethod.POST)
	public String updateAppContactInfo(@PathVariable(value = "aid") Integer appID, ContactForm cf,
			RedirectAttributes redirectAttributes) {

		cf.setID(appID);
		cf.setCreateBy(getUserID());
		cf.setRemoteAddress(getRemoteAddress());
		// The form's ID is set to the app ID from the path, so the contact update is keyed by the
		// app and not by a separate contact ID.
		appService.updateAppContact(cf);

		redirectAttributes.addFlashAttribute("messenger", new Prompt("更新应用联系人信息成功！"));

		return redirectTo("/user/app/" + appID + "/detail");
	}

	@Override
	public String executeAction(@PathVariable(value = "id") Integer targetID, ActionForm af,
			RedirectAttributes redirectAttributes) {
		return null;
	}

	@Override
	public String delete(@PathVariable(value = "id") Integer targetID, RedirectAttributes redirectAttributes) {
		return null;
	}

	@Override
	public String update(@PathVariable(value = "id") Integer targetID, RedirectAttributes redirectAttributes) {
		return null;
	}

	@Override
	@AdminPassport("app_owner")
	@RequestMapping(value = "/add", method = RequestMethod.GET)
	public String create(ModelMap modelMap) {

		return "frontend/user/app/add";
	}

	/**
	 * 添加新应用，提交请求
	 * 
	 * @param appForm
	 * @param request
	 * @param redirectAttributes
	 * @return
	 */
	@AdminPassport("app_owner")
	@RequestMapping(value = "/add", method = RequestMethod.POST)
	public String doCreate(AppForm appForm, HttpServletRequest request, RedirectAttributes redirectAttributes) {

		appForm.setCreateBy(getUserID());
		appForm.setRemoteAddress(getRemoteAddress());

		try {
			appService.addApp(appForm);
			redirectAttributes.addFlashAttribute("messenger", new Prompt("添加成功"));
		} catch (AppServiceException e) {
			// The service's message is appended to the failure text. Both outcomes redirect to the
			// same list.
			redirectAttributes.addFlashAttribute("messenger", new Prompt(1, "添加失败，原因：" + e.getMessage()));
		}

		return redirectTo("/user/app/status/all");
	}

	/**
	 * 申请记录页面
	 * 
	 * @param appID
	 * @param modelMap
	 * @return
	 */
	@AdminPassport("app_owner")
	@RequestMapping(value = "/{aid}/log", method = RequestMethod.GET)
	public String retrieveCertificateLogs(@PathVariable(value = "aid") Integer appID, ModelMap modelMap) {

		// Only the app ID goes into the model. The log rows come from the POST handler on the same
		// path.
		modelMap.put("appID", appID);
		return "frontend/user/app/issue_log";
	}

	/**
	 * 获取证书申请记录
	 * 
	 * @param appID
	 * @param dtc
	 * @return
	 */
	@AdminPassport("app_owner")
	@ResponseBody
	@RequestMapping(value = "/{aid}/log", method = RequestMethod.POST)
	public Map<String, Object> doRetrieveCertificateLogs(@PathVariable(value = "aid") Integer appID,
			@ModelAttribute DataTableCriterias dtc) {

		Map<String, Object> respMap = new HashMap<String, Object>();
		List<CertificateVO> certificateVOList = null;

		try {
			certificateVOList = certificateService.selectCertificate(appID, getUserID(), dtc);
		} catch (InvalidOperationException e) {
			// When the service rejects the request, an empty list and a total count of 0 are
			// returned, so the table shows no rows instead of an error response.
			certificateVOList = new ArrayList<CertificateVO>();
			dtc.setTotalCount(0);
		}

		fillResponseMap(certificateVOList, dtc, respMap);

		return respMap;
	}
}
