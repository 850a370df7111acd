/*
 * Handles the login page, login submission and logout for two entrances: "backend" for
 * administrators, and any other accepted entrance value for ordinary users. A submit checks the
 * captcha first, then calls LoginService and stores the returned UserVO under an entrance-specific
 * session key. It records the outcome through OperationLogService and redirects to a checked
 * redirect_uri or to a welcome page. Logout removes the same key and logs it.
 */
package cn.com.ixvolio.ecms.controller;

import cn.com.ixvolio.ecms.exception.BadAccountStatusException;
import cn.com.ixvolio.ecms.exception.WrongAccountOrPasswordException;
import cn.com.ixvolio.ecms.service.LoginService;
import cn.com.ixvolio.ecms.service.OperationLogService;
import cn.com.ixvolio.ecms.web.form.LoginForm;
import cn.com.ixvolio.ecms.web.vo.UserVO;
import cn.com.ixvolio.jcaptcha.CaptchaServiceSingleton;

import com.octo.captcha.service.CaptchaServiceException;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/login")
public class LoginController extends BaseController {

	@Autowired
	private LoginService loginService;
	@Autowired
	private OperationLogService logService;

	private Logger logger = Logger.getLogger(LoginController.class);

	@RequestMapping(value = "{entrance}/index", method = RequestMethod.GET)
	public String login(@PathVariable("entrance") String entrance, HttpSession httpSession, ModelMap modelMap,
			LoginForm loginForm) {

		String message = null;
		modelMap.put("loginForm", loginForm);

		// When validateEntrance rejects the path value, null is returned instead of a view name.
		if (!validateEntrance(entrance)) {
			return null;
		}

		String redirectURI = loginForm.getRedirect_uri();
		String redirectReason = loginForm.getP();

		// p gives the reason the user was sent here. Each "ipN" code picks a message naming the
		// missing administrator role, "nl" leaves message null, and any other value gets a generic
		// restriction message. The error attribute is set even when message is null.
		if (redirectReason != null) {
			switch (redirectReason) {
			case "nl":
				break;
			case "ip1":
				message = "访问受限！该资源访问需要【操作管理员权限】，请更换账号重新登录";
				break;
			case "ip2":
				message = "访问受限！该资源访问需要【应用管理员权限】，请更换账号重新登录";
				break;
			case "ip4":
				message = "访问受限！该资源访问需要【区域管理员权限】，请更换账号重新登录";
				break;
			case "ip8":
				message = "访问受限！该资源访问需要【审计管理员权限】，请更换账号重新登录";
				break;
			case "ip16":
				message = "访问受限！该资源访问需要【系统管理员权限】，请更换账号重新登录";
				break;
			case "ip128":
				message = "访问受限！该资源访问需要【超级管理员权限】，请更换账号重新登录";
				break;
			default:
				message = "当前账号访问受限！请更换其他账号重新登录";
				break;
			}
			modelMap.put("error", message);
		}


		// A redirect_uri of six characters or fewer is not carried into the page.
		if (redirectURI != null && redirectURI.length() > 6) {
			modelMap.put("redirect_uri", redirectURI);
		}

		return entrance + "/login/login";
	}

	@RequestMapping(value = "/{entrance}/submit", method = RequestMethod.POST)
	public String doLogin(@PathVariable("entrance") String entrance, LoginForm loginForm, ModelMap modelMap,
			HttpServletRequest request, RedirectAttributes redirectAttributes) {

		UserVO uv;
		// 检查验证码
		String captchaId = request.getSession().getId();
		String captchaCode = request.getParameter("captchaCode");
		modelMap.put("loginForm", loginForm);

		if (!validateEntrance(entrance)) {
			return null;
		}

		try {
			// A false result is turned into CaptchaServiceException, so a wrong code and an
			// exception from the captcha service share one branch that redisplays the login view.
			if (!CaptchaServiceSingleton.getInstance().validateResponseForID(captchaId, captchaCode)) {
				throw new CaptchaServiceException("");
			}
		} catch (CaptchaServiceException e) {
			modelMap.put("error", "验证码错误！");
			return entrance + "/login/login";
		}
		
		try {
			// "backend" logs in through adminLogin and stores the user under LSSF_ADMIN_SESSION.
			// Every other entrance uses userLogin and LSSF_USER_SESSION; these are the keys logout
			// removes.
			if(entrance.equals("backend")){
				uv = loginService.adminLogin(loginForm);
				saveToSession("LSSF_ADMIN_SESSION", uv);
			}else{
				uv = loginService.userLogin(loginForm);
				saveToSession("LSSF_USER_SESSION", uv);
			}
			
			logService.logLoginOperation(entrance.equals("backend"), 
					entrance.equals("backend")?"管理员登录":"用户登录", "成功", uv.getAccount(), 
					uv.getID(), uv.getID(), getRemoteAddress());
		}catch(WrongAccountOrPasswordException | BadAccountStatusException e){
			logger.debug(loginForm.getAccount()+"登录失败", e);
			
			// Failed attempts are logged with the typed account and -127 in place of both user
			// ids.
			logService.logLoginOperation(entrance.equals("backend"), 
					entrance.equals("backend")?"管理员登录":"用户登录", "失败", loginForm.getAccount(),
					-127, -127, getRemoteAddress());
					
			// The message goes into a flash attribute because the response is a redirect, so it
			// survives into the next request's login page.
			redirectAttributes.addFlashAttribute("error", e.getMessage());

			return redirectTo(entrance.equals("backend") ? "/login/backend/index" : "/login/frontend/index");
		}
		
		// A redirect_uri is followed only if it is longer than 12 characters and passes
		// isLocalRedirect; otherwise the entrance's welcome page is used.
		if (loginForm.getRedirect_uri() != null && loginForm.getRedirect_uri().length()>12
				&& isLocalRedirect(loginForm.getRedirect_uri(), request)) {
			return redirectTo(loginForm.getRedirect_uri());
		}

		return redirectTo(entrance.equals("backend") ? "/backend/admin/welcome" : "/user/welcome");
		
	}

	/**
	 * Returns true for a relative URI such as "/user/profile", which has neither scheme nor
	 * authority. Otherwise it requires an http or https scheme and a host equal, ignoring case, to
	 * the request's server name. A form like "//host/path" has an authority but no scheme, so it
	 * is rejected; unparseable input also returns false.
	 */
	private boolean isLocalRedirect(String uri, HttpServletRequest request) {
		try {
			URI target = new URI(uri);
			if (target.getScheme() == null && target.getRawAuthority() == null) {
				return true;
			}
			String scheme = target.getScheme();
			return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
					&& request.getServerName().equalsIgnoreCase(target.getHost());
		} catch (URISyntaxException e) {
			return false;
		}
	}

	@RequestMapping(value = "/{entrance}/logout", method = RequestMethod.GET)
	public String logout(@PathVariable("entrance") String entrance) {

		if (!validateEntrance(entrance)) { 
			return null;
		}
		
		UserVO user = null;
		if(entrance.equals("backend")){
			user = getAdmin();
			if(user!=null){
				this.removeFromSession("LSSF_ADMIN_SESSION");
				logService.logLoginOperation(entrance.equals("backend"), 
						entrance.equals("backend")?"管理员登出":"用户登出", "成功", user.getAccount(),
						user.getID(), user.getID(), getRemoteAddress());
			}
		}else{
			user = getUser();
			if(user!=null){
				this.removeFromSession("LSSF_USER_SESSION");
				logService.logLoginOperation(entrance.equals("backend"), 
						entrance.equals("backend")?"管理员登出":"用户登出", "成功", user.getAccount(),
						user.getID(), user.getID(), getRemoteAddress());
			}
		}
		
		return redirectTo(entrance.equals("frontend") ? "/login/frontend/index" : "/login/backend/index");
	}
}
