/*
 * Drives the back-office developer and app handlers through MockMvc with an admin session, then
 * reads the effect back through the mappers and AppService. A developer's stored status moves to 1
 * on approve, -1 on reject and -2 on freeze, and delete removes the row. Login is refused while an
 * account awaits audit and while it is frozen. App checks cover approval with a template, which
 * must fill in an app key and secret, then reject, freeze, range-checked parameters and the issue
 * log. Every account and app name goes through unique(), so each list search counts only rows made
 * by the running test.
 */
package cn.com.ixvolio.ecms.apps;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.com.ixvolio.ecms.exception.BadAccountStatusException;
import cn.com.ixvolio.ecms.mybatis.mapper.AppMapper;
import cn.com.ixvolio.ecms.mybatis.mapper.CertificateMapper;
import cn.com.ixvolio.ecms.mybatis.mapper.TemplateMapper;
import cn.com.ixvolio.ecms.mybatis.model.AppModel;
import cn.com.ixvolio.ecms.mybatis.model.CertificateModel;
import cn.com.ixvolio.ecms.mybatis.model.TemplateModel;
import cn.com.ixvolio.ecms.mybatis.model.UserModel;
import cn.com.ixvolio.ecms.service.AppService;
import cn.com.ixvolio.ecms.web.form.AppForm;
import cn.com.ixvolio.ecms.web.vo.AppVO;

import com.google.gson.JsonObject;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/** Developers and their apps in the back office. */
public class BackOfficeDeveloperTest extends AppsTestBase {

	@Autowired
	private AppService appService;
	@Autowired
	private AppMapper appMapper;
	@Autowired
	private TemplateMapper templateMapper;
	@Autowired
	private CertificateMapper certificateMapper;

	/**
	 * Replaced by logIn before every test, so a test never inherits the session of another.
	 */
	private MockHttpSession admin;

	@Before
	public void logIn() throws Exception {
		admin = adminSession(admin());
	}

	/**
	 * kv holds alternating name/value pairs, so ("u", "action", "approve") posts one parameter,
	 * action=approve. An odd count throws ArrayIndexOutOfBoundsException on the last name.
	 */
	private MvcResult process(String url, String... kv) throws Exception {
		org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder b = post(url).session(admin);
		for (int i = 0; i < kv.length; i += 2) {
			b.param(kv[i], kv[i + 1]);
		}
		return mvc.perform(b).andReturn();
	}

	/**
	 * Returns -99 when no row exists. None of the statuses asserted here (0, 1, -1, -2) uses that
	 * value, so a deleted account can be checked with assertEquals.
	 */
	private int status(String account) {
		UserModel um = userMapper.selectUser(Collections.<String, Object>singletonMap("account", account));
		return um == null ? -99 : um.getStatus();
	}

	/** List by status, approve, reject, freeze, delete; the status decides the login. */
	@Test
	public void developers() throws Exception {
		String acc = unique("dev");
		int id = register(acc).getID();
		// A search by the unique account must find exactly the new registration among those
		// awaiting audit, and none among the normal ones. The response must echo draw as 3.
		JsonObject j = list("/backend/user/status/2audit", admin, acc);
		assertEquals(3, j.get("draw").getAsInt());
		assertEquals(1, j.get("recordsTotal").getAsInt());
		assertEquals(acc, j.getAsJsonArray("data").get(0).getAsJsonObject().get("account").getAsString());
		assertEquals(0, list("/backend/user/status/normal", admin, acc).get("recordsTotal").getAsInt());
		assertEquals("backend/user/all", mvc.perform(get("/backend/user/status/all").session(admin)).andReturn()
				.getModelAndView().getViewName());

		// Before approval, login must throw BadAccountStatusException. Reaching fail means the
		// status check let the account in.
		try {
			loginService.userLogin(login(acc, PW));
			fail("a developer awaiting audit logged in");
		} catch (BadAccountStatusException e) {
			// refused until approved
		}
		String url = "/backend/user/" + id + "/process";
		// A null flash code marks success for this handler. After the delete below, the same call
		// returns code 0.
		assertNull(flash(process(url, "action", "approve")).getCode());
		assertEquals(1, status(acc));
		assertEquals(1, list("/backend/user/status/normal", admin, acc).get("recordsTotal").getAsInt());
		assertEquals(acc, loginService.userLogin(login(acc, PW)).getAccount());
		// Each action is applied to whatever status the account holds at that moment: first
		// approved, then rejected.
		process(url, "action", "reject");
		assertEquals(-1, status(acc));
		process(url, "action", "freeze");
		assertEquals(-2, status(acc));
		assertEquals(1, list("/backend/user/status/frozen", admin, acc).get("recordsTotal").getAsInt());
		try {
			loginService.userLogin(login(acc, PW));
			fail("a frozen developer logged in");
		} catch (BadAccountStatusException e) {
			// refused
		}
		// After delete, status() finds no row, and approving the removed id is answered with code
		// 0.
		process(url, "action", "delete");
		assertEquals(-99, status(acc));
		assertEquals(Integer.valueOf(0), flash(process(url, "action", "approve")).getCode());

		// without an admin session the list is refused
		MvcResult r = mvc.perform(post("/backend/user/status/all")).andReturn();
		assertTrue(r.getResponse().getRedirectedUrl().contains("/login/backend/index"));
	}

	/** List by status, detail, approve with a template, reject, freeze, parameters, issue log. */
	@Test
	public void apps() throws Exception {
		// The app is added through the service rather than a handler. Its id is then found by
		// searching for its unique name as keyWord.
		UserModel dev = register(unique("appdev"));
		AppForm af = new AppForm();
		af.setName(unique("app"));
		af.setCreateBy(dev.getID());
		appService.addApp(af);
		int id = appMapper.selectAppsByParameters(Collections.<String, Object>singletonMap("keyWord", af.getName()))
				.get(0).getID();
		// A template with status 1. The app's detail page must list its name among the choices.
		TemplateModel tm = new TemplateModel();
		tm.setName(unique("tpl"));
		tm.setStatus(1);
		templateMapper.insertTemplate(tm);

		assertEquals(1, list("/backend/app/status/2audit", admin, af.getName()).get("recordsTotal").getAsInt());
		MvcResult r = mvc.perform(get("/backend/app/" + id + "/detail").session(admin)).andReturn();
		assertEquals(af.getName(), ((AppVO) r.getModelAndView().getModel().get("app")).getName());
		assertTrue(r.getResponse().getContentAsString().contains(tm.getName()));

		String url = "/backend/app/" + id + "/process";
		// Approval must redirect back to the audit list. It must also set status 1, record the
		// chosen template and generate both the app key and the secret.
		r = process(url, "action", "approve", "templateID", tm.getID().toString());
		assertEquals("redirect:/backend/app/status/2audit", r.getModelAndView().getViewName());
		AppModel am = appMapper.selectAppBrief(id);
		assertEquals(1, am.getStatus().intValue());
		assertEquals(tm.getID(), am.getTemplateID());
		assertNotNull(am.getAppKey());
		assertNotNull(am.getAppSecret());
		assertEquals(1, list("/backend/app/status/normal", admin, af.getName()).get("recordsTotal").getAsInt());
		// A second approval of the same app must leave the key from the first approval unchanged.
		process(url, "action", "approve", "templateID", tm.getID().toString());
		assertEquals("a second approval keeps the key", am.getAppKey(), appMapper.selectAppBrief(id).getAppKey());
		process(url, "action", "reject", "reason", "no");
		assertEquals(-1, appMapper.selectAppBrief(id).getStatus().intValue());
		assertEquals("no", appMapper.selectAppBrief(id).getReason());
		process(url, "action", "freeze");
		assertEquals(-2, appMapper.selectAppBrief(id).getStatus().intValue());
		assertEquals(1, list("/backend/app/status/frozen", admin, af.getName()).get("recordsTotal").getAsInt());

		// parameters: stored, updated in place, refused out of range
		String p = "/backend/app/" + id + "/parameter";
		// enableSeal behaves as a checkbox: the next post omits it, so 0 is stored. rateLimit 500
		// is accepted and 501 is refused. A totalQuantity of 1000000000 is refused. Both refused
		// posts leave totalQuantity at 50.
		assertNull(flash(process(p, "totalQuantity", "100", "rateLimit", "10", "enableSeal", "1",
				"serverCertificateId", "7")).getCode());
		AppVO v = appService.queryAppDetailByAdmin(id, null);
		assertEquals(100, v.getParameter().getTotalQuantity().intValue());
		assertEquals(1, v.getParameter().getEnableSeal().intValue());
		assertEquals(7, v.getParameter().getServerCertificateId().intValue());
		process(p, "totalQuantity", "50", "rateLimit", "500");
		v = appService.queryAppDetailByAdmin(id, null);
		assertEquals(50, v.getParameter().getTotalQuantity().intValue());
		assertEquals(500, v.getParameter().getRateLimit().intValue());
		assertEquals("unchecked box turns sealing off", 0, v.getParameter().getEnableSeal().intValue());
		assertEquals(Integer.valueOf(0), flash(process(p, "totalQuantity", "60", "rateLimit", "501")).getCode());
		assertEquals(Integer.valueOf(0), flash(process(p, "totalQuantity", "1000000000", "rateLimit", "5")).getCode());
		assertEquals(50, appService.queryAppDetailByAdmin(id, null).getParameter().getTotalQuantity().intValue());

		// issue log: the certificates of this app only
		CertificateModel cm = new CertificateModel();
		cm.setAppID(id);
		cm.setSubject("CN=" + af.getName());
		cm.setSerialNumber(unique("sn"));
		cm.setStatus(1);
		certificateMapper.insertNewCertificate(cm);
		assertEquals("backend/app/issue_log",
				mvc.perform(get("/backend/app/" + id + "/log").session(admin)).andReturn().getModelAndView().getViewName());
		JsonObject j = list("/backend/app/" + id + "/log", admin, "");
		assertEquals(1, j.get("recordsTotal").getAsInt());
		assertEquals(cm.getSerialNumber(), j.getAsJsonArray("data").get(0).getAsJsonObject().get("serialNumber").getAsString());
		assertEquals(1, appService.queryAppDetailByAdmin(id, null).getParameter().getUsedQuantity().intValue());
	}
}
