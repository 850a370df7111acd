package cn.com.ixvolio.ecms.admin;

import static org.hamcrest.CoreMatchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import cn.com.ixvolio.ecms.WebTestBase;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.service.LoginService;
import cn.com.ixvolio.ecms.web.form.AddAdminForm;
import cn.com.ixvolio.ecms.web.form.LoginForm;
import cn.com.ixvolio.ecms.web.vo.UserVO;
import cn.com.ixvolio.jcaptcha.CaptchaServiceSingleton;

import com.octo.captcha.image.gimpy.Gimpy;
import com.octo.captcha.service.AbstractCaptchaService;
import com.octo.captcha.service.captchastore.CaptchaStore;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.ResultActions;

/** Accounts, login and captcha helpers of the admin tests. */
public abstract class AdminTestBase extends WebTestBase {

	static final String ROOT = "root", ROOT_PW = "Root@12345";

	@Autowired
	protected LoginService loginService;

	/** Logs in through LoginService; throws when account and password do not match. */
	protected UserVO login(String account, String password) throws Exception {
		LoginForm lf = new LoginForm();
		lf.setAccount(account);
		lf.setPassword(password);
		return loginService.adminLogin(lf);
	}

	/** The super admin, registered through the first-run pages when missing. */
	protected UserVO root() throws Exception {
		if (!adminService.isSuperAdministratorExist()) {
			mvc.perform(get("/backend/init/index")).andExpect(content().string(containsString("注册超级管理员")));
			mvc.perform(post("/backend/init/register").param("account", ROOT).param("password", ROOT_PW)
					.param("nickName", "超级管理员").param("email", "root@example.com"))
					.andExpect(redirectedUrl("/backend/init/safety"));
		}
		return login(ROOT, ROOT_PW);
	}

	/** A new system admin whose password is its account name. */
	protected UserVO newSystemAdmin() throws Exception {
		AddAdminForm f = new AddAdminForm();
		f.setAccount(unique("sa"));
		f.setPassword(f.getAccount());
		f.setNickName("nick");
		f.setEmail(f.getAccount() + "@example.com");
		adminService.registerAdmin(f);
		return login(f.getAccount(), f.getAccount());
	}

	/** The answer of the captcha last shown to this session, read from the captcha store. */
	static String captchaAnswer(MockHttpSession session) throws Exception {
		Field store = AbstractCaptchaService.class.getDeclaredField("store");
		store.setAccessible(true);
		Object captcha = ((CaptchaStore) store.get(CaptchaServiceSingleton.getInstance())).getCaptcha(session.getId());
		Field response = Gimpy.class.getDeclaredField("response");
		response.setAccessible(true);
		return (String) response.get(captcha);
	}

	/** The JSON answer of a handler as a map (numbers as Double). */
	static Map<?, ?> json(ResultActions r) throws Exception {
		return new Gson().fromJson(r.andReturn().getResponse().getContentAsString(), Map.class);
	}

	/** The message of the "messenger" prompt flashed by a redirect. */
	static String prompt(MvcResult r) {
		return ((Prompt) r.getFlashMap().get("messenger")).getMessage();
	}
}
