/*
 * Runs first-time setup by creating the initial super administrator and then its password-safety
 * questions. The intended order is GET /index, POST /register, GET /safety, POST /safety, and each
 * step redirects to the next one. These handlers carry no AdminPassport, so the super-admin
 * existence check is what turns a repeat visit into a redirect to the backend login page with an
 * error flash. Every path ends at that login page, with either a success prompt or an error.
 */
package cn.com.ixvolio.ecms.controller.backend;

import cn.com.ixvolio.ecms.controller.BaseController;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.exception.InvalidOperationException;
import cn.com.ixvolio.ecms.exception.SuperAdminExistException;
import cn.com.ixvolio.ecms.service.AdminService;
import cn.com.ixvolio.ecms.web.form.PasswordSafetyForm;
import cn.com.ixvolio.ecms.web.form.RegisterForm;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping(value = "/backend/init")
public class InitController extends BaseController {

	@Autowired
	private AdminService adminService;

	@RequestMapping(value = "/index", method = RequestMethod.GET)
	public String init(ModelMap modelMap, RedirectAttributes redirectAttributes) {
		// Once a super administrator exists, the registration form is never shown again and the
		// visitor is sent to login with an error flash.
		if (adminService.isSuperAdministratorExist()) {
			redirectAttributes.addFlashAttribute("error", "系统已初始化完成，请勿重复操作！");
			return redirectTo("/login/backend/index");
		} else {
			return "/backend/init/register_super_admin";
		}
	}

	@RequestMapping(value = "/register", method = RequestMethod.POST)
	public String registerSuperAdmin(RegisterForm registerForm, ModelMap modelMap, HttpSession httpSession,
			RedirectAttributes redirectAttributes) {
		try {
			// The existence check is repeated by the service through this exception, which also
			// covers a register POST sent without first passing through /index.
			adminService.registerSuperAdmin(registerForm);
		} catch (SuperAdminExistException e) {
			redirectAttributes.addFlashAttribute("error", "系统已初始化完成，请勿重复操作！");
			return redirectTo("/login/backend/index");
		}
		return redirectTo("/backend/init/safety");
	}

	@RequestMapping(value = "/safety", method = RequestMethod.GET)
	public String setupPasswordSafety() {
		return "/backend/init/setup_password_safety_question";
	}

	@RequestMapping(value = "/safety", method = RequestMethod.POST)
	public String doSetupPasswordSafety(PasswordSafetyForm psf, RedirectAttributes redirectAttributes) {
		try {
			// On success a "messenger" prompt is flashed; an InvalidOperationException is flashed
			// as "error" with its message instead. Both cases redirect to the login page.
			adminService.setupSuperAdminPasswordSafetyQuestions(psf);
			Prompt messenger = new Prompt("系统已初始化完成，请登录");
			redirectAttributes.addFlashAttribute("messenger", messenger);
		} catch (InvalidOperationException e) {
			redirectAttributes.addFlashAttribute("error", e.getMessage());
		}
		return redirectTo("/login/backend/index");
	}

}
