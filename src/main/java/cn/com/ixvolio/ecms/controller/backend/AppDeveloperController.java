/*
 * Lets super and system administrators list application-developer accounts by status and apply an
 * action to one of them. The GET list page only hands the status to its view. That page's table
 * then POSTs DataTables criteria to the same path, which queries UserService and lets
 * BaseController.fillResponseMap build the JSON reply. Actions are posted per user, stamped with
 * the acting admin and address, and always end in a redirect to the full list with a flash prompt.
 */
package cn.com.ixvolio.ecms.controller.backend;

import cn.com.ixvolio.ecms.controller.BaseController;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.controller.common.CRUDController;
import cn.com.ixvolio.ecms.exception.InvalidOperationException;
import cn.com.ixvolio.ecms.service.UserService;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.vo.UserVO;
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
@RequestMapping("/backend/user")
public class AppDeveloperController extends BaseController implements CRUDController {

	@Autowired
	private UserService developerService;

	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/status/{status}", method = RequestMethod.GET)
	public String retrieveAll(@PathVariable("status") String status, ModelMap modelMap) {
		// The path value is passed to the view unchanged; the redirect below uses "all" as one
		// such value.
		modelMap.put("status", status);
		return "backend/user/all";
	}

	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/status/{status}", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> doRetrieveAll(@PathVariable("status") String status,
			@ModelAttribute DataTableCriterias dtc) {
		Map<String, Object> respMap = new HashMap<>();
		// The status from the path and the acting admin's ID go to the query together with the
		// table's paging and search criteria.
		List<UserVO> users = developerService.queryAllUsers(dtc, status, getAdminID());
		fillResponseMap(users, dtc, respMap);
		return respMap;
	}

	@Override
	public String retrieveDetail(@PathVariable("id") Integer targetID, ModelMap modelMap) {
		return null;
	}

	@Override
	@AdminPassport({ "super_admin", "system_admin" })
	@RequestMapping(value = "/{uid}/process", method = RequestMethod.POST)
	public String executeAction(@PathVariable("uid") Integer uid, ActionForm af,
			RedirectAttributes redirectAttributes) {
		// The user ID comes from the URL and overwrites any ID bound from the form, so the action
		// always targets the user in the path.
		af.setID(uid);
		af.setRemoteAddress(getRemoteAddress());
		af.setCreateBy(getAdminID());
		Prompt prompt;
		try {
			developerService.processAppDeveloper(af);
			prompt = new Prompt("提示：操作成功！");
		} catch (InvalidOperationException e) {
			// A rejected action becomes a code-0 prompt with the service's message. Both outcomes
			// redirect to status/all, whichever status list the admin started from.
			prompt = new Prompt(0, e.getMessage());
		}
		redirectAttributes.addFlashAttribute("messenger", prompt);
		return redirectTo("/backend/user/status/all");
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

	public String doCreate(HttpServletRequest request, RedirectAttributes redirectAttributes) {
		return null;
	}
}
