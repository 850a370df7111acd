package cn.com.ixvolio.ecms.apps;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.com.ixvolio.ecms.WebTestBase;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.mybatis.mapper.UserMapper;
import cn.com.ixvolio.ecms.mybatis.model.UserModel;
import cn.com.ixvolio.ecms.service.LoginService;
import cn.com.ixvolio.ecms.web.form.LoginForm;
import cn.com.ixvolio.ecms.web.vo.UserVO;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Shared steps of the developer, app and setting tests: admin login, registration, lists. */
public abstract class AppsTestBase extends WebTestBase {

	protected static final String PW = "Pw123456";

	@Autowired
	protected LoginService loginService;
	@Autowired
	protected UserMapper userMapper;

	/** The super admin (root / Root@12345), registered only when missing. */
	protected UserVO admin() throws Exception {
		superAdmin();
		return loginService.adminLogin(login("root", "Root@12345"));
	}

	protected static LoginForm login(String account, String password) {
		LoginForm lf = new LoginForm();
		lf.setAccount(account);
		lf.setPassword(password);
		return lf;
	}

	/** A real multipart/form-data request (so that CommonsMultipartResolver parses it), one file. */
	protected static MockHttpServletRequestBuilder multipart(String url, MockHttpSession s, String file, String... kv) {
		String b = "b" + unique("");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			sb.append("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n");
		}
		sb.append("--" + b + "\r\nContent-Disposition: form-data; name=\"" + file
				+ "\"; filename=\"i.png\"\r\nContent-Type: image/png\r\n\r\nIMG" + file + "\r\n--" + b + "--\r\n");
		return post(url).session(s).contentType("multipart/form-data; boundary=" + b)
				.content(sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Registers a developer through the form (password PW) and returns its row. */
	protected UserModel register(String account) throws Exception {
		MvcResult r = mvc.perform(multipart("/user/register", new MockHttpSession(), "identityImage", "account", account,
				"password", PW, "email", account + "@e.cn", "cellphone", "13800000000")).andReturn();
		assertEquals("redirect:/login/frontend/index", r.getModelAndView().getViewName());
		return userMapper.selectUser(Collections.<String, Object>singletonMap("account", account));
	}

	protected static Prompt flash(MvcResult r) {
		return (Prompt) r.getFlashMap().get("messenger");
	}

	/** POSTs a DataTables request searching for keyWord and returns the JSON answer. */
	protected JsonObject list(String url, MockHttpSession s, String keyWord) throws Exception {
		String json = mvc.perform(post(url).session(s).param("draw", "3").param("start", "0").param("length", "10")
				.param("search[value]", keyWord)).andReturn().getResponse().getContentAsString();
		return JsonParser.parseString(json).getAsJsonObject();
	}
}
