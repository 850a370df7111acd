/*
 * Spring MVC handlers under /user for a developer's own account: registration, viewing and
 * updating account details, security questions, changing and recovering passwords, and an
 * account-name availability check. Most POST handlers copy the current user ID and the client
 * address (both from inherited BaseController helpers) onto the bound form, pass the form to
 * UserService, and redirect with a Prompt in the "messenger" flash attribute. Registration and
 * recovery instead re-render or show a page directly on certain outcomes. Every failure Prompt
 * here is built as new Prompt(1, message), and every success Prompt uses the one-argument form.
 */
package cn.com.ixvolio.ecms.controller.frontend;

import cn.com.ixvolio.ecms.controller.BaseController;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.exception.AccountAlreadyExistException;
import cn.com.ixvolio.ecms.exception.BadAccountStatusException;
import cn.com.ixvolio.ecms.exception.BadFormParameterException;
import cn.com.ixvolio.ecms.exception.InvalidOperationException;
import cn.com.ixvolio.ecms.exception.PasswordRecoverException;
import cn.com.ixvolio.ecms.exception.WrongAccountOrPasswordException;
import cn.com.ixvolio.ecms.service.UserService;
import cn.com.ixvolio.ecms.web.form.PasswordSafetyForm;
import cn.com.ixvolio.ecms.web.form.RegisterForm;
import cn.com.ixvolio.ecms.web.vo.UserVO;
import cn.com.ixvolio.lssf.auth.AdminPassport;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

/**
 * 开发者 控制类
 */
@Controller
@RequestMapping("/user")
public class DeveloperController extends BaseController {

	@Autowired
	private UserService userService;

	/**
	 * 注册开发者账号，发起请求
	 * 
	 * @return
	 */
	@RequestMapping(value = "/register", method = RequestMethod.GET)
	public String register(ModelMap modelMap) {

		// An empty form gives the view a non-null "registerForm" to bind to.
		modelMap.put("registerForm", new RegisterForm());
		return "frontend/user/account/register";
	}

	/**
	 * 注册开发者账号，提交请求
	 * 
	 * @param registerForm
	 * @return
	 */
	@RequestMapping(value = "/register", method = RequestMethod.POST)
	public String doRegister(RegisterForm registerForm, ModelMap modelMap, RedirectAttributes redirectAttributes) {

		// The client address is set after binding, so any posted value for it is overwritten.
		registerForm.setRemoteAddress(getRemoteAddress());
		try {
			userService.registerAppOwner(registerForm);

			// The flash warning reaches the login page only on success, because the catch path
			// returns before the redirect.
			redirectAttributes.addFlashAttribute("warning", "账号审核中，请在审核通过后登录！");
		} catch (AccountAlreadyExistException | BadFormParameterException e) {
			// On a duplicate account or bad form data, the page is rendered directly rather than
			// redirected, so the submitted values refill the form. The exception message is not
			// put in the model.
			modelMap.put("registerForm", registerForm);
			return "frontend/user/account/register";
		}

		return redirectTo("/login/frontend/index");
	}

	/**
	 * 查看账号信息
	 * 
	 * @param modelMap
	 * @return
	 */
	@AdminPassport("app_owner")
	@RequestMapping(value = "/account/info", method = RequestMethod.GET)
	public String showAccountInfo(ModelMap modelMap) {

		UserVO uv = userService.showUserAccountInfo(getUserID());
		modelMap.put("user", uv);

		return "frontend/user/account/account_info";
	}

	/**
	 * 更新账号信息
	 * 
	 * @param accountForm
	 * @return
	 */
	@AdminPassport("app_owner")
	@RequestMapping(value = "/account/info/update", method = RequestMethod.POST)
	public String updateAccountInfo(RedirectAttributes redirectAttributes, RegisterForm accountForm) {
		// ID and createBy are overwritten with the logged-in user's ID after binding, so the
		// update always targets the caller's own account whatever ID was posted.
		accountForm.setCreateBy(getUserID());
		accountForm.setID(getUserID());
		accountForm.setRemoteAddress(getRemoteAddress());

		Prompt prompt = null;
		try {
			userService.updateUserAccountInfo(accountForm);
			prompt = new Prompt("账号信息更新成功！");
		} catch (InvalidOperationException e) {
			// Only InvalidOperationException is turned into an error prompt. Other exceptions from
			// the service propagate out of the handler.
			prompt = new Prompt(1, e.getMessage());
		}

		redirectAttributes.addFlashAttribute("messenger", prompt);

		// 若form中target为safety，则返回设置密码保护问题页面
		if (accountForm.getTarget() != null && accountForm.getTarget().equals("safety")) {
			// The safety-center page posts here with target "safety" so it can return to itself.
			// The null check keeps a form without target on the default info-page redirect.
			return redirectTo("/user/account/safety");
		}

		return redirectTo("/user/account/info");
	}

	/**
	 * 查看密码安全中心
	 * 
	 * @param modelMap
	 * @return
	 */
	@AdminPassport("app_owner")
	@RequestMapping(value = "/account/safety", method = RequestMethod.GET)
	public String showAccountSafetyCenter(ModelMap modelMap) {

		UserVO uv = userService.showUserAccountWithPasswordSafety(getUserID());
		modelMap.put("user", uv);

		return "frontend/user/account/safety_center";
	}

	/**
	 * 更新密码安全问题
	 * 
	 * @param redirectAttributes
	 * @param passwordSafetyForm
	 * @return
	 */
	@AdminPassport("app_owner")
	@RequestMapping(value = "/account/safety", method = RequestMethod.POST)
	public String updateAccountSafetyCenter(RedirectAttributes redirectAttributes, PasswordSafetyForm passwordSafetyForm) {

		passwordSafetyForm.setCreateBy(getUserID());
		passwordSafetyForm.setRemoteAddress(getRemoteAddress());
		// There is no catch here, so a failure in the service skips the success prompt and
		// propagates.
		userService.updateUserAccountWithPasswordSafety(passwordSafetyForm);

		Prompt prompt = new Prompt("密码保护问题设置成功！");
		redirectAttributes.addFlashAttribute("messenger", prompt);

		return redirectTo("/user/account/safety");
	}

	/**
	 * 修改密码页面
	 * 
	 * @param modelMap
	 * @return
	 */
	@AdminPassport("app_owner")
	@RequestMapping(value = "/account/password/modify", method = RequestMethod.GET)
	public String modifyPassword(ModelMap modelMap) {

		// The current user object from BaseController goes to the view unchanged. No service
		// lookup is made.
		modelMap.put("user", getUser());
		return "frontend/user/account/modify_password";
	}

	/**
	 * 修改密码操作
	 * 
	 * @param rf
	 * @param redirectAttributes
	 * @return
	 */
	@AdminPassport("app_owner")
	@RequestMapping(value = "/account/password/modify", method = RequestMethod.POST)
	public String doModifyPassword(RegisterForm rf, RedirectAttributes redirectAttributes) {

		rf.setID(getUserID());
		rf.setCreateBy(getUserID());
		rf.setRemoteAddress(getRemoteAddress());

		Prompt prompt = null;
		try {
			// The service gets both the posted form and the current user object, along with the ID
			// forced onto the form above.
			userService.updateUserPassword(rf, getUser());
			prompt = new Prompt("密码更新成功！");
		} catch (BadAccountStatusException | WrongAccountOrPasswordException e) {
			prompt = new Prompt(1, e.getMessage());
		}

		redirectAttributes.addFlashAttribute("messenger", prompt);

		return redirectTo("/user/account/password/modify");
	}

	/**
	 * 忘记密码及找回页面
	 * 
	 * @return
	 */
	@RequestMapping(value = "/account/password/recover", method = RequestMethod.GET)
	public String recoverPassword() {

		return "frontend/user/account/recover_password";
	}

	/**
	 * 忘记密码表单提交
	 * 
	 * @param rf
	 * @param modelMap
	 * @return
	 */
	@RequestMapping(value = "/account/password/recover", method = RequestMethod.POST)
	public String doRecoverPassword(RegisterForm rf, @RequestParam(value = "answer") String answer, ModelMap modelMap,
			@RequestParam(value = "question") Integer question, RedirectAttributes redirectAttributes) {

		rf.setRemoteAddress(getRemoteAddress());

		Prompt prompt = null;
		try {
			// The generated password exists only in this response's model. The success view is
			// rendered directly, so it does not end up in a redirect URL or a flash attribute.
			String randomPassword = userService.recoverUserPassword(rf, question, answer);
			modelMap.put("randomPassword", randomPassword);
			return "frontend/user/account/recover_password_success";
		} catch (PasswordRecoverException e) {
			prompt = new Prompt(1, e.getMessage());
			redirectAttributes.addFlashAttribute("messenger", prompt);

			// A failed recovery redirects back to the form with the exception message as an error
			// prompt, so a refresh does not resubmit the answer.
			return redirectTo("/user/account/password/recover");
		}
	}

	/**
	 * 检查账号是否已被注册过
	 * 
	 * @param account
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value = "/account/validate", method = RequestMethod.POST)
	public Map<String, Object> validateAccount(@RequestParam(value = "account") String account) {

		Map<String, Object> respMap = new HashMap<String, Object>();
		// "valid" means the account name is free: true when isAccountExist returns false. For
		// example, an already registered name yields {"valid": false}.
		if (userService.isAccountExist(account)) {
			// 若账号存在
			respMap.put("valid", false);
		} else {
			respMap.put("valid", true);
		}

		return respMap;
	}

	@AdminPassport("app_owner")
	@RequestMapping(value = "/welcome", method = RequestMethod.GET)
	public String welcome() {

		getUserID();

		return "frontend/user/welcome";
	}
}
