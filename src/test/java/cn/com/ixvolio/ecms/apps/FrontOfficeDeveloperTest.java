/*
 * Exercises the front-office developer pages through MockMvc: registration, log in and out,
 * account and password handling, and app management. developer() gives each test an approved,
 * logged-in account by registering, approving through UserService and logging in through the login
 * service. The session attribute LSSF_USER_SESSION holds the logged-in UserVO; user() reads it,
 * and logout must clear it. Several checks post as a second developer, to show that one developer
 * can neither read nor change another's account or apps. Results are read back through services
 * and mappers, not only from responses.
 */
package cn.com.ixvolio.ecms.apps;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.com.ixvolio.ecms.exception.WrongAccountOrPasswordException;
import cn.com.ixvolio.ecms.mybatis.mapper.CertificateMapper;
import cn.com.ixvolio.ecms.mybatis.model.CertificateModel;
import cn.com.ixvolio.ecms.mybatis.model.UserModel;
import cn.com.ixvolio.ecms.service.AppService;
import cn.com.ixvolio.ecms.service.UserService;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.vo.AppVO;
import cn.com.ixvolio.ecms.web.vo.UserVO;

import com.google.gson.JsonObject;

import java.util.Collections;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Developer registration, log in / out, account and apps in the front office. */
public class FrontOfficeDeveloperTest extends AppsTestBase {

	@Autowired
	private UserService userService;
	@Autowired
	private AppService appService;
	@Autowired
	private CertificateMapper certificateMapper;

	/** A registered developer, approved, logged in (the session as LoginController leaves it). */
	private MockHttpSession developer(String account) throws Exception {
		// Approval has to come before userLogin, because login refuses an account that is still
		// awaiting audit.
		ActionForm af = new ActionForm();
		af.setID(register(account).getID());
		af.setAction("approve");
		userService.processAppDeveloper(af);
		return userSession(loginService.userLogin(login(account, PW)));
	}

	/**
	 * Takes a finished builder, so the caller picks the method and the session. kv is added as
	 * alternating name/value pairs; an odd count throws.
	 */
	private MvcResult perform(MockHttpServletRequestBuilder b, String... kv) throws Exception {
		for (int i = 0; i < kv.length; i += 2) {
			b.param(kv[i], kv[i + 1]);
		}
		return mvc.perform(b).andReturn();
	}

	/**
	 * Returns null once logout has removed the attribute.
	 */
	private static UserVO user(MockHttpSession s) {
		return (UserVO) s.getAttribute("LSSF_USER_SESSION");
	}

	/** Registration with identity image, account-name check, refused duplicates. */
	@Test
	public void register() throws Exception {
		String acc = unique("reg");
		// The check answers {"valid":true} while the name is free, and {"valid":false} once it is
		// registered.
		assertEquals("{\"valid\":true}", perform(post("/user/account/validate"), "account", acc).getResponse().getContentAsString());
		assertEquals("frontend/user/account/register", mvc.perform(get("/user/register")).andReturn().getModelAndView().getViewName());
		UserModel um = register(acc);
		// A new registration is stored with status 0 (awaiting audit) and role 2. The uploaded
		// identity image comes back as a PNG data URI.
		assertEquals(0, um.getStatus().intValue());
		assertEquals(2, um.getRole().intValue());
		assertEquals("data:image/png;base64,SU1HaWRlbnRpdHlJbWFnZQ==", um.toUserVO().getIdentityImage());
		assertEquals("{\"valid\":false}", perform(post("/user/account/validate"), "account", acc).getResponse().getContentAsString());
		MvcResult r = mvc.perform(multipart("/user/register", new MockHttpSession(), "identityImage", "account", acc,
				"password", "other", "email", "x@e.cn")).andReturn();
		assertEquals("frontend/user/account/register", r.getModelAndView().getViewName());
		assertEquals(acc + "@e.cn", userMapper.selectUser(Collections.<String, Object>singletonMap("account", acc)).getEmail());
		String acc2 = unique("noimg");
		// A plain post with no identity image upload is also sent back to the form, and no account
		// is created.
		r = perform(post("/user/register"), "account", acc2, "password", PW, "email", "y@e.cn");
		assertEquals("frontend/user/account/register", r.getModelAndView().getViewName());
		assertFalse(userService.isAccountExist(acc2));
	}

	/** Log-in page and captcha refusal, welcome, log out. */
	@Test
	public void logInAndOut() throws Exception {
		String acc = unique("in");
		MockHttpSession s = developer(acc);
		assertEquals("frontend/login/login", mvc.perform(get("/login/frontend/index")).andReturn().getModelAndView().getViewName());
		// The account and password are right, but a wrong captcha code must put the captcha
		// message in the model and leave no user in the session.
		MvcResult r = perform(post("/login/frontend/submit"), "account", acc, "password", PW, "captchaCode", "nope");
		assertEquals("验证码错误！", r.getModelAndView().getModel().get("error"));
		assertNull(r.getRequest().getSession().getAttribute("LSSF_USER_SESSION"));
		try {
			loginService.userLogin(login(acc, "wrong"));
			fail("wrong password accepted");
		} catch (WrongAccountOrPasswordException e) {
			// refused
		}
		assertTrue(mvc.perform(get("/user/welcome").session(s)).andReturn().getResponse().getContentAsString().contains(acc));
		// Logout redirects to the login page and empties the session. The same session asking for
		// welcome is then redirected to login with a redirect_uri.
		assertEquals("/login/frontend/index", mvc.perform(get("/login/frontend/logout").session(s)).andReturn()
				.getResponse().getRedirectedUrl());
		assertNull(user(s));
		assertTrue(mvc.perform(get("/user/welcome").session(s)).andReturn().getResponse().getRedirectedUrl()
				.contains("/login/frontend/index?redirect_uri="));
	}

	/** Account info and update (own account only), safety question, password change and recovery. */
	@Test
	public void account() throws Exception {
		String acc = unique("acc");
		MockHttpSession s = developer(acc);
		int id = user(s).getID();
		MockHttpSession other = developer(unique("oth"));
		MvcResult r = mvc.perform(get("/user/account/info").session(s)).andReturn();
		assertEquals(acc, ((UserVO) r.getModelAndView().getModel().get("user")).getAccount());
		// The posted ID belongs to the other developer, yet the change lands on the session's own
		// account, and the other's e-mail stays as it was. target=safety makes the redirect go to
		// the safety page.
		r = perform(post("/user/account/info/update").session(s), "ID", user(other).getID().toString(), "nickName", "Nick",
				"email", "n@e.cn", "cellphone", "1", "target", "safety");
		assertEquals("/user/account/safety", r.getResponse().getRedirectedUrl());
		assertEquals("Nick", userService.showUserAccountInfo(id).getNickName());
		assertEquals("n@e.cn", userService.showUserAccountInfo(id).getEmail());
		assertEquals(user(other).getEmail(), userService.showUserAccountInfo(user(other).getID()).getEmail());

		// The first post has no ID and creates the safety question. The safety page then carries
		// that record's id in a value attribute. Posting with that ID changes the same record to
		// question 3 and answer dog.
		perform(post("/user/account/safety").session(s), "question", "2", "answer", "cat");
		UserVO u = userService.showUserAccountWithPasswordSafety(id);
		assertEquals(2, u.getQuestion().intValue());
		assertTrue(mvc.perform(get("/user/account/safety").session(s)).andReturn().getResponse().getContentAsString()
				.contains("value=\"" + u.getPasswordSafetyID() + "\""));
		perform(post("/user/account/safety").session(s), "ID", u.getPasswordSafetyID().toString(), "question", "3", "answer", "dog");
		assertEquals("dog", userService.showUserAccountWithPasswordSafety(id).getAnswer());

		String url = "/user/account/password/modify";
		// A wrong old password gives code 1. The right one gives null, and login then works with
		// the new password.
		assertEquals(Integer.valueOf(1), flash(perform(post(url).session(s), "oldPassword", "bad", "password", "New12345")).getCode());
		assertNull(flash(perform(post(url).session(s), "oldPassword", PW, "password", "New12345")).getCode());
		assertEquals(id, loginService.userLogin(login(acc, "New12345")).getID().intValue());

		url = "/user/account/password/recover";
		// The answer cat is wrong now that the stored answer is dog, so this redirects back to the
		// recover page with code 1. The other developer never set a safety question, so that
		// attempt gets the not-set message.
		r = perform(post(url), "account", acc, "email", "n@e.cn", "question", "3", "answer", "cat");
		assertEquals(url, r.getResponse().getRedirectedUrl());
		assertEquals(Integer.valueOf(1), flash(r).getCode());
		r = perform(post(url), "account", user(other).getAccount(), "email", user(other).getEmail(), "question", "1", "answer", "x");
		assertTrue(flash(r).getMessage().contains("未设置"));
		// The right answer shows the success page with a random password. That password is in the
		// rendered page and logs the account in.
		r = perform(post(url), "account", acc, "email", "n@e.cn", "question", "3", "answer", "dog");
		assertEquals("frontend/user/account/recover_password_success", r.getModelAndView().getViewName());
		String pw = (String) r.getModelAndView().getModel().get("randomPassword");
		assertTrue(r.getResponse().getContentAsString().contains(pw));
		assertEquals(id, loginService.userLogin(login(acc, pw)).getID().intValue());
	}

	/** Add (with logo), list, detail, info and contact update, issue log; others' apps stay out of reach. */
	@Test
	public void apps() throws Exception {
		MockHttpSession s = developer(unique("own"));
		MockHttpSession other = developer(unique("snoop"));
		// Each of these pages must answer 200 for a logged-in developer.
		for (String p : new String[] { "/user/app/add", "/user/app/status/all", "/user/account/password/modify",
				"/user/account/password/recover" }) {
			assertEquals(p, 200, mvc.perform(get(p).session(s)).andReturn().getResponse().getStatus());
		}
		String name = unique("myapp");
		// A multipart add with a logo redirects to the list with a null code. The new app is
		// listed as awaiting audit for its owner and not at all for the other developer.
		MvcResult r = mvc.perform(multipart("/user/app/add", s, "logo", "name", name, "url", "http://a.cn",
				"enterpriseName", "E", "enterpriseUscCode", "U1")).andReturn();
		assertEquals("/user/app/status/all", r.getResponse().getRedirectedUrl());
		assertNull(flash(r).getCode());
		JsonObject j = list("/user/app/status/all", s, name);
		assertEquals(1, j.get("recordsTotal").getAsInt());
		int id = j.getAsJsonArray("data").get(0).getAsJsonObject().get("ID").getAsInt();
		assertEquals(1, list("/user/app/status/2audit", s, name).get("recordsTotal").getAsInt());
		assertEquals(0, list("/user/app/status/all", other, name).get("recordsTotal").getAsInt());

		String u = "/user/app/" + id;
		AppVO app = (AppVO) mvc.perform(get(u + "/detail").session(s)).andReturn().getModelAndView().getModel().get("app");
		assertEquals("U1", app.getUscCode());
		assertEquals("data:image/png;base64,SU1HbG9nbw==", app.getLogo());
		// The other developer's request for the detail page gets no app in the model.
		assertNull(mvc.perform(get(u + "/detail").session(other)).andReturn().getModelAndView().getModel().get("app"));

		// The second contact update replaces the name and sets the e-mail. The posts made with the
		// other session must leave both info and contact untouched, and the logo stays because
		// none is resent.
		perform(post(u + "/info/update").session(s), "name", name + "2", "url", "http://b.cn");
		perform(post(u + "/contact/update").session(s), "name", "Li", "phone", "1");
		perform(post(u + "/contact/update").session(s), "name", "Wang", "email", "w@e.cn");
		perform(post(u + "/info/update").session(other), "name", "stolen");
		perform(post(u + "/contact/update").session(other), "name", "thief");
		app = appService.queryAppForUser(id, user(s).getID());
		assertEquals(name + "2", app.getName());
		assertEquals("http://b.cn", app.getUrl());
		assertEquals("kept when no new logo is sent", "data:image/png;base64,SU1HbG9nbw==", app.getLogo());
		assertEquals("Wang", app.getContact().getName());
		assertEquals("w@e.cn", app.getContact().getEmail());

		// The owner's log lists the certificate stored for the app. The other developer gets zero
		// records and an empty data array.
		CertificateModel cm = new CertificateModel();
		cm.setAppID(id);
		cm.setSerialNumber(unique("sn"));
		cm.setStatus(1);
		certificateMapper.insertNewCertificate(cm);
		assertEquals("frontend/user/app/issue_log", mvc.perform(get(u + "/log").session(s)).andReturn().getModelAndView().getViewName());
		j = list(u + "/log", s, "");
		assertEquals(1, j.get("recordsTotal").getAsInt());
		assertEquals(cm.getSerialNumber(), j.getAsJsonArray("data").get(0).getAsJsonObject().get("serialNumber").getAsString());
		j = list(u + "/log", other, "");
		assertEquals(0, j.get("recordsTotal").getAsInt());
		assertEquals(0, j.getAsJsonArray("data").size());
	}
}
