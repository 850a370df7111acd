package cn.com.ixvolio.ecms;

import cn.com.ixvolio.ecms.exception.SuperAdminExistException;
import cn.com.ixvolio.ecms.mybatis.mapper.AdminMapper;
import cn.com.ixvolio.ecms.service.AdminService;
import cn.com.ixvolio.ecms.web.form.RegisterForm;
import cn.com.ixvolio.ecms.web.vo.UserVO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

/**
 * Runs the tests through the program's own Spring XML, on the test database that the test run
 * names (ecms_test), with the stand-in server of stubs/ started by scripts/test.sh.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextConfiguration("file:src/main/webapp/WEB-INF/ecms-servlet.xml")
public abstract class WebTestBase {

	@Autowired
	protected WebApplicationContext context;

	@Autowired
	protected AdminService adminService;

	@Autowired
	protected AdminMapper adminMapper;

	protected MockMvc mvc;

	@Before
	public void setUpMvc() {
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	/** A value no other test run has used, for account names and the like. */
	protected static String unique(String prefix) {
		return prefix + Long.toString(System.nanoTime(), 36);
	}

	/** The super admin root / Root@12345, registered only when missing: init refuses a second. */
	protected UserVO superAdmin() throws Exception {
		if (!adminService.isSuperAdministratorExist()) {
			RegisterForm rf = new RegisterForm();
			rf.setAccount("root");
			rf.setPassword("Root@12345");
			rf.setNickName("root");
			try {
				adminService.registerSuperAdmin(rf);
			} catch (SuperAdminExistException e) {
				// registered meanwhile by another test run
			}
		}
		return adminMapper.selectSuperAdmin().toUserVO();
	}

	/** A session logged in to the back office, as LoginController leaves it. */
	protected static MockHttpSession adminSession(UserVO admin) {
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("LSSF_ADMIN_SESSION", admin);
		return session;
	}

	/** A session logged in to the front office, as LoginController leaves it. */
	protected static MockHttpSession userSession(UserVO user) {
		MockHttpSession session = new MockHttpSession();
		session.setAttribute("LSSF_USER_SESSION", user);
		return session;
	}
}
