/*
 * Serves a signed-in administrator's own account pages: a welcome page with licence details,
 * account info, password-safety questions and password change, plus a password-recovery flow and
 * an account-name check that carry no AdminPassport. GET handlers fill a ModelMap and return a
 * view name. Most POST handlers stamp the bound form with the current admin's ID and remote
 * address from BaseController, then call AdminService. They redirect with a Prompt stored as the
 * "messenger" flash attribute, so the message survives the redirect to the matching GET page.
 */
package cn.com.ixvolio.ecms.controller.backend;

import cn.com.ixvolio.ecms.controller.BaseController;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.exception.BadAccountStatusException;
import cn.com.ixvolio.ecms.exception.InvalidOperationException;
import cn.com.ixvolio.ecms.exception.PasswordRecoverException;
import cn.com.ixvolio.ecms.exception.WrongAccountOrPasswordException;
import cn.com.ixvolio.ecms.globe.GlobalConfigLoader;
import cn.com.ixvolio.ecms.service.AdminService;
import cn.com.ixvolio.ecms.service.SystemSettingService;
import cn.com.ixvolio.ecms.web.form.PasswordSafetyForm;
import cn.com.ixvolio.ecms.web.form.RegisterForm;
import cn.com.ixvolio.ecms.web.vo.UserVO;
import cn.com.ixvolio.lssf.auth.AdminPassport;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/backend/admin")
public class AdminController extends BaseController {

	@Autowired
	private AdminService adminService;

	@Autowired
	private SystemSettingService systemSettingService;

	/**
	 * Used only at debug level, to record the exceptions behind failed info updates and failed
	 * password recoveries.
	 */
	private Logger logger = Logger.getLogger(AdminController.class);

	@AdminPassport({ "super_admin", "system_admin", "app_admin", "audit_admin" })
	@RequestMapping(value = "/welcome", method = RequestMethod.GET)
	public String welcome(ModelMap modelMap) {
		// Exposed to the view as "serialID", alongside the licence figures read below.
		String mac = systemSettingService.getNetworkInterfaceMacAddress();
		GlobalConfigLoader globalConfigLoader = GlobalConfigLoader.getInstance();
		// Reloads the shared singleton on each welcome request before any getter is read, so the
		// figures below come from a fresh load rather than what it held earlier.
		globalConfigLoader.reload();
		Integer allocatedNumber = globalConfigLoader.getAllocatedNumber();
		// A null count leaves "allocatedNumber" out of the model entirely, so the view has to cope
		// with the attribute being absent.
		if (allocatedNumber != null) {
			String allocatedNumberString;
			// -1024 is the one value shown as the unlimited label; any other count, e.g. 50, is
			// rendered as the string "50".
			if (-1024 == allocatedNumber) {
				allocatedNumberString = "无限制";
			} else {
				allocatedNumberString = String.valueOf(allocatedNumber);
			}
			modelMap.put("allocatedNumber", allocatedNumberString);
		}
		modelMap.put("serialID", mac);
		modelMap.put("license", globalConfigLoader.isLicenseValid());
		String validateString = null;
		// An unlimited licence replaces the date range; otherwise the two bounds are joined as
		// notBefore + " 至 " + notAfter.
		if (globalConfigLoader.isUnlimited()) {
			validateString = "无限制";
		} else {
			validateString = globalConfigLoader.getValidityNotBefore() + " 至 "
					+ globalConfigLoader.getValidityNotAfter();
		}
		modelMap.put("validity", validateString);
		return "backend/admin/welcome";
	}

	@AdminPassport({ "super_admin", "system_admin", "app_admin", "audit_admin" })
	@RequestMapping(value = "/account/info", method = RequestMethod.GET)
	public String showAccountInfo(ModelMap modelMap) {
		UserVO uv = adminService.queryAdminAccountInfo(getAdminID());
		modelMap.put("user", uv);
		return "backend/admin/account/account_info";
	}

	@AdminPassport({ "super_admin", "system_admin", "app_admin", "audit_admin" })
	@RequestMapping(value = "/account/info/update", method = RequestMethod.POST)
	public String updateAdminAccountInfo(RedirectAttributes redirectAttributes, RegisterForm accountForm) {
		// The ID and creator are taken from the session and overwrite whatever the request bound,
		// so the update always applies to the signed-in admin's own record.
		accountForm.setCreateBy(getAdminID());
		accountForm.setID(getAdminID());
		accountForm.setRemoteAddress(getRemoteAddress());
		Prompt prompt = null;
		try {
			adminService.updateAdminAccountInfo(accountForm);
			prompt = new Prompt("账号信息更新成功！");
		} catch (InvalidOperationException e) {
			// The failure prompt carries code 1 and the exception's message; the flash is set
			// either way before redirecting.
			prompt = new Prompt(1, e.getMessage());
			logger.debug("更新用户信息失败", e);
		}
		redirectAttributes.addFlashAttribute("messenger", prompt);
		// The form's target field chooses the return page: exactly "safety" goes back to the
		// safety center, while null or any other value goes to the info page.
		if (accountForm.getTarget() != null && accountForm.getTarget().equals("safety")) {
			return redirectTo("/backend/admin/account/safety");
		} else {
			return redirectTo("/backend/admin/account/info");
		}
	}

	@AdminPassport({ "super_admin", "system_admin", "app_admin", "audit_admin" })
	@RequestMapping(value = "/account/safety", method = RequestMethod.GET)
	public String showAdminSafetyCenter(ModelMap modelMap) {
		UserVO uv = adminService.queryAdminAccountWithPasswordSafety(getAdminID());
		modelMap.put("user", uv);
		return "backend/admin/account/safety_center";
	}

	/**
	 * "valid" is the inverse of existence, so a name that is already taken yields {"valid": false}
	 * and a free one {"valid": true}.
	 */
	@ResponseBody
	@RequestMapping(value = "/account/validate", method = RequestMethod.POST)
	public Map<String, Object> validateAccount(@RequestParam("account") String account) {
		Map<String, Object> respMap = new HashMap<>();
		if (adminService.isAccountExist(account)) {
			respMap.put("valid", false);
		} else {
			respMap.put("valid", true);
		}
		return respMap;
	}

	@AdminPassport({ "super_admin", "system_admin", "app_admin", "audit_admin" })
	@RequestMapping(value = "/account/safety", method = RequestMethod.POST)
	public String updateAdminAccountSafetyCenter(RedirectAttributes redirectAttributes,
			PasswordSafetyForm passwordSafetyForm) {
		passwordSafetyForm.setCreateBy(getAdminID());
		passwordSafetyForm.setRemoteAddress(getRemoteAddress());
		// Nothing is caught here, so an exception from the service propagates instead of becoming
		// a failure prompt.
		adminService.updateAdminAccountWithPasswordSafety(passwordSafetyForm);
		Prompt prompt = new Prompt("密码保护问题设置成功！");
		redirectAttributes.addFlashAttribute("messenger", prompt);
		return redirectTo("/backend/admin/account/safety");
	}

	@AdminPassport({ "super_admin", "system_admin", "app_admin", "audit_admin" })
	@RequestMapping(value = "/account/password/modify", method = RequestMethod.GET)
	public String modifyPassword(ModelMap modelMap) {
		modelMap.put("user", getAdmin());
		return "backend/admin/account/modify_password";
	}

	@AdminPassport({ "super_admin", "system_admin", "app_admin", "audit_admin" })
	@RequestMapping(value = "/account/password/modify", method = RequestMethod.POST)
	public String doModifyPassword(RegisterForm rf, RedirectAttributes redirectAttributes) {
		rf.setID(getAdminID());
		rf.setCreateBy(getAdminID());
		rf.setRemoteAddress(getRemoteAddress());
		Prompt prompt = null;
		try {
			// The current admin object is passed alongside the form. Either of the two caught
			// exceptions becomes a code-1 prompt, and both outcomes redirect to the same modify
			// page.
			adminService.updateAdminPassword(rf, getAdmin());
			prompt = new Prompt("密码更新成功！");
		} catch (BadAccountStatusException | WrongAccountOrPasswordException e) {
			prompt = new Prompt(1, e.getMessage());
		}
		redirectAttributes.addFlashAttribute("messenger", prompt);
		return redirectTo("/backend/admin/account/password/modify");
	}

	@RequestMapping(value = "/account/password/recover", method = RequestMethod.GET)
	public String recoverPassword() {
		return "backend/admin/account/recover_password";
	}

	/**
	 * On success the view is rendered directly rather than redirected, so the generated password
	 * travels only in this response's model. A PasswordRecoverException instead redirects back to
	 * the recovery form with a code-0 flash prompt.
	 */
	@RequestMapping(value = "/account/password/recover", method = RequestMethod.POST)
	public String doRecoverPassword(RegisterForm rf, @RequestParam(value = "answer") String answer, ModelMap modelMap,
			@RequestParam(value = "question") Integer question, RedirectAttributes redirectAttributes) {
		rf.setRemoteAddress(getRemoteAddress());
		Prompt prompt = null;
		try {
			String randomPassword = adminService.recoverUserPassword(rf, question, answer);
			modelMap.put("randomPassword", randomPassword);
			return "backend/admin/account/recover_password_success";
		} catch (PasswordRecoverException e) {
			prompt = new Prompt(0, e.getMessage());
			logger.debug("恢复密码失败", e);
			redirectAttributes.addFlashAttribute("messenger", prompt);
			return redirectTo("/backend/admin/account/password/recover");
		}
	}

}
