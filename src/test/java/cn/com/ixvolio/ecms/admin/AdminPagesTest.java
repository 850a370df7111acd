/*
 * Drives the first back-office pages end to end through MockMvc, on the context and database
 * WebTestBase prepares, checking views, redirects and flash attributes and then the stored rows
 * through AdminMapper and AdminService. The tests share one database across runs, so each makes
 * its own accounts with unique() or newSystemAdmin(), and firstRun accepts a super admin left by
 * an earlier run. Flows that need a captcha fetch /captcha/get on the same MockHttpSession before
 * posting the code that captchaAnswer(s) returns.
 */
package cn.com.ixvolio.ecms.admin;

import static org.hamcrest.CoreMatchers.containsString;
import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import cn.com.ixvolio.ecms.mybatis.model.AdminModel;
import cn.com.ixvolio.ecms.web.vo.UserVO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;

/** One test for each of the first back-office pages: first run, captcha, log in, welcome, account, system admins. */
public class AdminPagesTest extends AdminTestBase {


	/** Register the super admin and set its safety question, once only. */
	@Test
	public void firstRun() throws Exception {
		root();
		// The safety question can be set only once, so this branch runs only against a fresh
		// database; the assertions after it hold either way.
		if (adminMapper.selectSuperAdminWithPasswordSafety().getPasswordSafety() == null) {
			mvc.perform(get("/backend/init/safety")).andExpect(content().string(containsString("name=\"question\"")));
			mvc.perform(post("/backend/init/safety").param("question", "2").param("answer", "北京"))
					.andExpect(redirectedUrl("/login/backend/index")).andExpect(flash().attributeExists("messenger"));
		}
		// 128 is the super admin bit of RoleVO's mask.
		assertEquals(128, login(ROOT, ROOT_PW).getRole());
		assertNotNull(adminMapper.selectSuperAdminWithPasswordSafety().getPasswordSafety());

		String done = "系统已初始化完成，请勿重复操作！";
		mvc.perform(get("/backend/init/index")).andExpect(redirectedUrl("/login/backend/index"))
				.andExpect(flash().attribute("error", done));
		// Even a never-used account is refused once init is done, and the count below proves no
		// second admin with role 128 was written.
		mvc.perform(post("/backend/init/register").param("account", unique("r")).param("password", "x"))
				.andExpect(flash().attribute("error", done));
		assertEquals(1, adminMapper.countAdmins(Collections.singletonMap("role", 128)).intValue());
		mvc.perform(post("/backend/init/safety").param("question", "1").param("answer", "x"))
				.andExpect(flash().attribute("error", "密码保护问题已设置，请登录后修改！"));
	}

	/** The captcha image, and its check answering 0 for the right code and -1 for a wrong one. */
	@Test
	public void captcha() throws Exception {
		MockHttpSession s = new MockHttpSession();
		// The captcha is tied to this session, so the validate calls below must reuse s.
		byte[] jpeg = mvc.perform(get("/captcha/get").session(s)).andExpect(content().contentType("image/jpeg"))
				.andReturn().getResponse().getContentAsByteArray();
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
		assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
		// json parses numbers as doubles, hence 0.0 and -1.0 instead of integers.
		assertEquals(0.0, json(mvc.perform(post("/captcha/validate").session(s).param("captchaCode", captchaAnswer(s)))).get("ret"));
		// A fresh image is fetched before the wrong guess, so the refusal is tested against a new
		// code.
		mvc.perform(get("/captcha/get").session(s));
		// Appending a character makes the answer differ from the code, whatever the code is.
		assertEquals(-1.0, json(mvc.perform(post("/captcha/validate").session(s).param("captchaCode", captchaAnswer(s) + "x"))).get("ret"));
	}

	/** Log in with account, password and captcha, then log out. */
	@Test
	public void logInAndOut() throws Exception {
		root();
		MockHttpSession s = new MockHttpSession();
		mvc.perform(get("/login/backend/index").session(s)).andExpect(view().name("backend/login/login"));
		mvc.perform(get("/captcha/get").session(s));
		// With no redirect_uri the login lands on the welcome page.
		mvc.perform(post("/login/backend/submit").session(s).param("account", ROOT).param("password", ROOT_PW)
				.param("captchaCode", captchaAnswer(s))).andExpect(redirectedUrl("/backend/admin/welcome"));
		// The login stores the account under the same session key that adminSession uses.
		assertEquals(ROOT, ((UserVO) s.getAttribute("LSSF_ADMIN_SESSION")).getAccount());
		mvc.perform(get("/backend/admin/welcome").session(s)).andExpect(status().isOk());

		mvc.perform(get("/login/backend/logout").session(s)).andExpect(redirectedUrl("/login/backend/index"));
		assertNull(s.getAttribute("LSSF_ADMIN_SESSION"));
		// After logout the interceptor sends the request back to the login page, with the
		// requested URL made absolute on MockMvc's default host localhost as redirect_uri.
		mvc.perform(get("/backend/admin/welcome").session(s))
				.andExpect(redirectedUrl("/login/backend/index?redirect_uri=http://localhost/backend/admin/welcome"));
	}

	/** The welcome page shows this host's MAC, and no valid licence without one. */
	@Test
	public void welcome() throws Exception {
		// Needs a host interface named eth0; getByName returns null when there is none, and the
		// loop then fails.
		NetworkInterface ni = NetworkInterface.getByName("eth0");
		StringBuilder mac = new StringBuilder();
		for (byte b : ni.getHardwareAddress()) {
			// For a Byte argument %02X adds 256 to negative values, so (byte)0xAB prints as AB,
			// and the bytes are joined with dashes, for example 00-1A-2B-3C-4D-5E.
			mac.append(mac.length() > 0 ? "-" : "").append(String.format("%02X", b));
		}
		// With no licence on the host, license is false and allocatedNumber is absent, while the
		// super admin still sees the link to the system admin list.
		mvc.perform(get("/backend/admin/welcome").session(adminSession(root())))
				.andExpect(view().name("backend/admin/welcome")).andExpect(model().attribute("serialID", mac.toString()))
				.andExpect(model().attribute("license", false)).andExpect(model().attributeExists("validity"))
				.andExpect(model().attributeDoesNotExist("allocatedNumber"))
				.andExpect(content().string(containsString(mac.toString())))
				.andExpect(content().string(containsString("/backend/admin/member/system/all")));
	}

	/** Account info, update, safety question, change and recover the password, name check. */
	@Test
	public void account() throws Exception {
		// The helper's admin has its account name as its password, which the oldPassword parameter
		// below relies on.
		UserVO a = newSystemAdmin();
		MockHttpSession s = adminSession(a);
		mvc.perform(get("/backend/admin/account/info").session(s)).andExpect(content().string(containsString(a.getAccount())));
		mvc.perform(post("/backend/admin/account/info/update").session(s).param("nickName", "新昵称")
				.param("email", "n@example.com").param("cellphone", "13800000000"))
				.andExpect(redirectedUrl("/backend/admin/account/info"));
		AdminModel am = adminMapper.selectAdmin(a.getID());
		assertEquals("新昵称", am.getNickName());
		assertEquals("13800000000", am.getCellphone());

		// Without an ID parameter this post creates the safety row.
		mvc.perform(post("/backend/admin/account/safety").session(s).param("question", "3").param("answer", "小学"))
				.andExpect(redirectedUrl("/backend/admin/account/safety"));
		// Code 3 renders as the primary-school question; the returned user carries the new row's
		// key.
		UserVO safe = (UserVO) mvc.perform(get("/backend/admin/account/safety").session(s))
				.andExpect(content().string(containsString("您就读的小学名称是？"))).andReturn().getModelAndView().getModel().get("user");
		// Posting the row's own ID updates it in place, so the question changes from 3 to 4.
		mvc.perform(post("/backend/admin/account/safety").session(s).param("ID", safe.getPasswordSafetyID().toString())
				.param("question", "4").param("answer", "书"));
		assertEquals(4, adminService.queryAdminAccountWithPasswordSafety(a.getID()).getQuestion().intValue());

		mvc.perform(get("/backend/admin/account/password/modify").session(s)).andExpect(content().string(containsString("oldPassword")));
		mvc.perform(post("/backend/admin/account/password/modify").session(s).param("oldPassword", a.getAccount())
				.param("password", "New@1234")).andExpect(redirectedUrl("/backend/admin/account/password/modify"));
		// login throws on a wrong password, so reaching the next line proves the change took
		// effect.
		login(a.getAccount(), "New@1234");

		// Recovery needs no session; it matches the email stored by the update above and the
		// question and answer set just before.
		MvcResult r = mvc.perform(post("/backend/admin/account/password/recover").param("account", a.getAccount())
				.param("email", "n@example.com").param("question", "4").param("answer", "书"))
				.andExpect(view().name("backend/admin/account/recover_password_success")).andReturn();
		String pw = (String) r.getModelAndView().getModel().get("randomPassword");
		// The random password shown in the model is the one now stored, since logging in with it
		// returns the same admin.
		assertEquals(a.getID(), login(a.getAccount(), pw).getID());
		assertTrue(r.getResponse().getContentAsString().contains(pw));

		// The check answers valid=false for a taken account and true for an unused one.
		assertEquals(false, json(mvc.perform(post("/backend/admin/account/validate").param("account", a.getAccount()))).get("valid"));
		assertEquals(true, json(mvc.perform(post("/backend/admin/account/validate").param("account", unique("free")))).get("valid"));
	}

	/** The super admin lists, adds, shows, updates and deletes system admins. */
	@Test
	public void systemAdmins() throws Exception {
		MockHttpSession s = adminSession(root());
		String acc = unique("sys");
		mvc.perform(get("/backend/admin/member/system/add").session(s)).andExpect(status().isOk());
		// The POST redirects to the list page and leaves a prompt that prompt(r) reads.
		MvcResult r = mvc.perform(post("/backend/admin/member/system/add").session(s).param("account", acc)
				.param("password", "Pw@12345").param("nickName", "甲").param("email", acc + "@example.com"))
				.andExpect(redirectedUrl("/backend/admin/member/system/all")).andReturn();
		assertEquals("添加管理员成功！", prompt(r));
		mvc.perform(get("/backend/admin/member/system/all").session(s)).andExpect(view().name("backend/admin/member/all"));

		// DataTables-style parameters: draw is echoed back unchanged (3 in, 3.0 out), and
		// searching for a unique account gives exactly one row.
		Map<?, ?> page = json(mvc.perform(post("/backend/admin/member/system/all").session(s).param("draw", "3")
				.param("start", "0").param("length", "10").param("search[value]", acc)));
		assertEquals(3.0, page.get("draw"));
		assertEquals(1.0, page.get("recordsTotal"));
		Map<?, ?> row = (Map<?, ?>) ((List<?>) page.get("data")).get(0);
		assertEquals(acc, row.get("account"));
		// Each row carries the admin's key under ID, which the detail, update and delete paths
		// below use.
		int id = ((Number) row.get("ID")).intValue();
		// An admin added here gets role 16, the system admin bit.
		assertEquals(16, login(acc, "Pw@12345").getRole());

		mvc.perform(get("/backend/admin/member/system/" + id + "/detail").session(s))
				.andExpect(content().string(containsString(acc + "@example.com")));
		// A non-empty password in the update replaces the old one, as the following login shows.
		r = mvc.perform(post("/backend/admin/member/system/" + id + "/update").session(s).param("nickName", "乙")
				.param("email", "b@example.com").param("password", "Pw@99999"))
				.andExpect(redirectedUrl("/backend/admin/member/system/" + id + "/detail")).andReturn();
		assertEquals("更新系统管理员【" + acc + "】成功", prompt(r));
		assertEquals("乙", adminMapper.selectAdmin(id).getNickName());
		login(acc, "Pw@99999");

		r = mvc.perform(post("/backend/admin/member/system/" + id + "/delete").session(s))
				.andExpect(redirectedUrl("/backend/admin/member/system/all")).andReturn();
		assertEquals("删除管理员账号【" + acc + "】成功", prompt(r));
		// The delete removes the row, so selectAdmin finds nothing.
		assertNull(adminMapper.selectAdmin(id));
	}
}
