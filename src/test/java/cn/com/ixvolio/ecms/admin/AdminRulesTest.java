/*
 * Checks the refusal paths of the same pages and of the two login interceptors. Role tests use
 * bare UserVO objects placed straight into the session, so only the mask is exercised and no
 * database row is needed. A refused role ends in a redirect to the login page carrying p=ip plus a
 * mask, and the login page turns that mask into a message. The other tests pair each refusal with
 * a check that stored data is unchanged, usually by logging in with the old password.
 */
package cn.com.ixvolio.ecms.admin;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.exception.WrongAccountOrPasswordException;
import cn.com.ixvolio.ecms.web.form.PasswordSafetyForm;
import cn.com.ixvolio.ecms.web.vo.UserVO;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/** The rules and error paths of the first back-office pages (first run, captcha, log in, welcome, account, system admins) and of the two interceptors. */
public class AdminRulesTest extends AdminTestBase {

	/**
	 * Every redirect below appends the requested path to this prefix, plus &p=ip and a mask when
	 * the user is logged in but lacks the role.
	 */
	private static final String LOGIN = "/login/backend/index?redirect_uri=http://localhost";


	/**
	 * ID -1 matches no account; the interceptors read only the role bits.
	 */
	private static UserVO role(int role) {
		UserVO u = new UserVO();
		u.setID(-1);
		u.setRole(role);
		return u;
	}

	/** AuthInterceptor: one required role whose bits are all set lets in; else p=ip + ORed mask. */
	@Test
	public void backendRoleBits() throws Exception {
		// Role 16 lacks the super admin bit, so the list page refuses with the mask 128.
		mvc.perform(get("/backend/admin/member/system/all").session(adminSession(role(16))))
				.andExpect(redirectedUrl(LOGIN + "/backend/admin/member/system/all&p=ip128"));
		// A single-role mask names that role in the message.
		mvc.perform(get("/login/backend/index").param("p", "ip128")).andExpect(content().string(containsString(
				"访问受限！该资源访问需要【超级管理员权限】，请更换账号重新登录")));
		// 144 = 128 + 16 contains the required 128 bit, so access is granted.
		mvc.perform(get("/backend/admin/member/system/all").session(adminSession(role(144)))).andExpect(status().isOk());
		// 20 = 16 + 4 may open the welcome page, but without bit 128 the link to the system admin
		// list is not shown.
		mvc.perform(get("/backend/admin/welcome").session(adminSession(role(20))))
				.andExpect(content().string(not(containsString("/backend/admin/member/system/all"))));
		// 3 = 1 + 2 matches none of the roles the welcome page accepts, and 156 = 128 + 16 + 8 + 4
		// is those roles ORed together.
		mvc.perform(get("/backend/admin/welcome").session(adminSession(role(3))))
				.andExpect(redirectedUrl(LOGIN + "/backend/admin/welcome&p=ip156"));
		// the refusal is not carried over to the next request
		mvc.perform(get("/backend/admin/account/password/recover")).andExpect(request().attribute("message", nullValue()));
		// A mask that combines several roles gets the generic message instead of a role name.
		mvc.perform(get("/login/backend/index").param("p", "ip156"))
				.andExpect(model().attribute("error", "当前账号访问受限！请更换其他账号重新登录"));
		mvc.perform(get("/login/backend/index")).andExpect(model().attributeDoesNotExist("error"));
		// the developer session does not open the back office; a handler without passport needs no login
		mvc.perform(get("/backend/admin/welcome").session(userSession(role(255))))
				.andExpect(redirectedUrl(LOGIN + "/backend/admin/welcome"));
		mvc.perform(get("/backend/admin/account/password/recover")).andExpect(status().isOk());
	}

	/** UserAuthInterceptor reads only the developer session and knows only the app_owner bit. */
	@Test
	public void frontendRoleBits() throws Exception {
		// The super admin in the back-office session is ignored by the front office and treated as
		// not logged in.
		mvc.perform(get("/user/welcome").session(adminSession(role(128))))
				.andExpect(redirectedUrl("/login/frontend/index?redirect_uri=http://localhost/user/welcome"));
		// Role 1 lacks the app owner bit 2, so the redirect carries p=ip2.
		mvc.perform(get("/user/welcome").session(userSession(role(1))))
				.andExpect(redirectedUrl("/login/frontend/index?redirect_uri=http://localhost/user/welcome&p=ip2"));
		mvc.perform(get("/user/register")).andExpect(request().attribute("message", nullValue()));
		mvc.perform(get("/login/frontend/index").param("p", "ip2")).andExpect(view().name("frontend/login/login"))
				.andExpect(model().attribute("error", "访问受限！该资源访问需要【应用管理员权限】，请更换账号重新登录"));
		// 3 contains bit 2, so the welcome page renders.
		mvc.perform(get("/user/welcome").session(userSession(role(3)))).andExpect(view().name("frontend/user/welcome"));
	}

	/** Login refuses a wrong captcha and a wrong password, and follows only a local redirect_uri. */
	@Test
	public void loginRefusals() throws Exception {
		root();
		MockHttpSession s = new MockHttpSession();
		mvc.perform(get("/captcha/get").session(s));
		// A wrong captcha renders the login view directly with a model error, while a wrong
		// password below redirects with a flash error.
		mvc.perform(post("/login/backend/submit").session(s).param("account", ROOT).param("password", ROOT_PW)
				.param("captchaCode", captchaAnswer(s) + "x")).andExpect(view().name("backend/login/login"))
				.andExpect(model().attribute("error", "验证码错误！"));
		mvc.perform(get("/captcha/get").session(s));
		mvc.perform(post("/login/backend/submit").session(s).param("account", ROOT).param("password", "bad")
				.param("captchaCode", captchaAnswer(s))).andExpect(redirectedUrl("/login/backend/index"))
				.andExpect(flash().attribute("error", "用户名或密码错误！"));
		// A failed login leaves no admin in the session.
		assertNull(s.getAttribute("LSSF_ADMIN_SESSION"));

		mvc.perform(get("/captcha/get").session(s));
		// A redirect_uri on a foreign host is ignored and the default welcome page is used; the
		// next case shows a localhost one is followed.
		mvc.perform(post("/login/backend/submit").session(s).param("account", ROOT).param("password", ROOT_PW)
				.param("captchaCode", captchaAnswer(s)).param("redirect_uri", "http://evil.example.com/backend/x"))
				.andExpect(redirectedUrl("/backend/admin/welcome"));
		mvc.perform(get("/captcha/get").session(s));
		mvc.perform(post("/login/backend/submit").session(s).param("account", ROOT).param("password", ROOT_PW)
				.param("captchaCode", captchaAnswer(s)).param("redirect_uri", "http://localhost/backend/admin/account/info"))
				.andExpect(redirectedUrl("http://localhost/backend/admin/account/info"));
	}

	/** Recovery refuses a wrong answer, question or email and an unset question; a wrong old password changes nothing. */
	@Test
	public void passwordRules() throws Exception {
		// Two fresh admins: a gets a safety question, b never has one.
		UserVO a = newSystemAdmin(), b = newSystemAdmin();
		String acc = a.getAccount(), mail = acc + "@example.com";
		PasswordSafetyForm psf = new PasswordSafetyForm();
		psf.setQuestion(1);
		psf.setAnswer("上海");
		psf.setCreateBy(a.getID());
		// Set through the service, so the recovery cases below do not depend on the account pages.
		adminService.updateAdminAccountWithPasswordSafety(psf);

		String wrong = "密码找回问题或答案错误！";
		// A wrong answer and a wrong question give the same message, so a reply does not reveal
		// which one was wrong.
		assertEquals(wrong, recover(acc, mail, "1", "北京"));
		assertEquals(wrong, recover(acc, mail, "2", "上海"));
		assertEquals("未找到匹配的账户！", recover(acc, "x" + mail, "1", "上海"));
		assertEquals("您未设置过密码找回问题，无法找回密码，请联系管理员！", recover(b.getAccount(), b.getAccount() + "@example.com", "1", "上海"));
		// The old password still works, so none of the refused recoveries changed it.
		login(acc, acc);

		// b cannot overwrite a's safety row by posting its ID
		Integer rowID = adminService.queryAdminAccountWithPasswordSafety(a.getID()).getPasswordSafetyID();
		mvc.perform(post("/backend/admin/account/safety").session(adminSession(b)).param("ID", rowID.toString())
				.param("question", "5").param("answer", "猫"));
		// b's post with a's row ID leaves a's answer untouched.
		assertEquals("上海", adminService.queryAdminAccountWithPasswordSafety(a.getID()).getAnswer());

		MvcResult r = mvc.perform(post("/backend/admin/account/password/modify").session(adminSession(a))
				.param("oldPassword", "bad").param("password", "New@1234")).andReturn();
		Prompt p = (Prompt) r.getFlashMap().get("messenger");
		// Code 1 marks the prompt as a failure.
		assertEquals(1, p.getCode().intValue());
		assertEquals("用户名或密码错误！", p.getMessage());
		login(acc, acc);
		// The new password must still be refused, so login has to throw here.
		try {
			login(acc, "New@1234");
			fail();
		} catch (WrongAccountOrPasswordException e) {
		}
	}

	/**
	 * Posts a recovery attempt without a session, expects the redirect back to the recovery page,
	 * and returns the prompt message.
	 */
	private String recover(String account, String email, String question, String answer) throws Exception {
		return prompt(mvc.perform(post("/backend/admin/account/password/recover").param("account", account).param("email", email)
				.param("question", question).param("answer", answer))
				.andExpect(redirectedUrl("/backend/admin/account/password/recover")).andReturn());
	}

	/** System admin management refuses a taken account and never lists, changes or deletes the super admin. */
	@Test
	public void systemAdminRefusals() throws Exception {
		UserVO root = root(), a = newSystemAdmin();
		MockHttpSession s = adminSession(root);
		// A duplicate account is refused before any other field is considered.
		assertEquals("用户名已存在！", prompt(mvc.perform(post("/backend/admin/member/system/add").session(s)
				.param("account", a.getAccount()).param("password", "x").param("nickName", "x")).andReturn()));

		// The system admin paths are given the super admin's own ID, and every call below must
		// refuse it.
		String base = "/backend/admin/member/system/" + root.getID();
		// The detail page finds no system admin under the super admin's ID.
		mvc.perform(get(base + "/detail").session(s)).andExpect(model().attributeDoesNotExist("admin"));
		assertEquals("更新系统管理员失败！原因：系统管理员不存在！", prompt(mvc.perform(post(base + "/update").session(s)
				.param("nickName", "x").param("password", "x")).andReturn()));
		assertEquals("删除管理员失败", prompt(mvc.perform(post(base + "/delete").session(s)).andReturn()));
		// The refused update did not change the password, so the original one still works.
		login(ROOT, ROOT_PW);
		assertNotEquals("x", adminMapper.selectAdmin(root.getID()).getNickName());
		// Even a search for the super admin's account never returns it in the system admin list.
		for (Object row : (List<?>) json(mvc.perform(post("/backend/admin/member/system/all").session(s)
				.param("length", "10").param("search[value]", ROOT))).get("data")) {
			assertNotEquals(ROOT, ((Map<?, ?>) row).get("account"));
		}

		// an empty password keeps the old one
		mvc.perform(post("/backend/admin/member/system/" + a.getID() + "/update").session(s).param("nickName", "丙").param("password", ""));
		// Logging in with the original password proves the empty password kept it, while the
		// nickname did change.
		assertEquals("丙", login(a.getAccount(), a.getAccount()).getNickName());
	}
}
