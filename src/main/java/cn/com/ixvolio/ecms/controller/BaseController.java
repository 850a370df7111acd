package cn.com.ixvolio.ecms.controller;

import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.vo.UserVO;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.web.bind.ServletRequestDataBinder;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Session and response helpers of the controllers. The logged-in admin is kept in the session under
 * LSSF_ADMIN_SESSION and the logged-in developer under LSSF_USER_SESSION, the names that
 * AuthInterceptor and UserAuthInterceptor read.
 */
public class BaseController {

	private static final String ADMIN_SESSION = "LSSF_ADMIN_SESSION";
	private static final String USER_SESSION = "LSSF_USER_SESSION";

	private HttpServletRequest getRequest() {
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
	}

	protected void saveToSession(String key, Object value) {
		getRequest().getSession().setAttribute(key, value);
	}

	protected void removeFromSession(String key) {
		getRequest().getSession().removeAttribute(key);
	}

	/**
	 * 当前登录的管理员，未登录时为null
	 */
	protected UserVO getAdmin() {
		return (UserVO) getRequest().getSession().getAttribute(ADMIN_SESSION);
	}

	/**
	 * 当前登录的开发者，未登录时为null
	 */
	protected UserVO getUser() {
		return (UserVO) getRequest().getSession().getAttribute(USER_SESSION);
	}

	/**
	 * null when no admin is logged in.
	 */
	protected Integer getAdminID() {
		UserVO admin = getAdmin();
		return admin == null ? null : admin.getID();
	}

	/**
	 * null when no developer is logged in.
	 */
	protected Integer getUserID() {
		UserVO user = getUser();
		return user == null ? null : user.getID();
	}

	/**
	 * The address of the connecting client, as the servlet container reports it.
	 */
	protected String getRemoteAddress() {
		return getRequest().getRemoteAddr();
	}

	protected String redirectTo(String path) {
		return "redirect:" + path;
	}

	/**
	 * 登录入口只有 backend（管理后台）和 frontend（开发者）
	 */
	protected boolean validateEntrance(String entrance) {
		return "backend".equals(entrance) || "frontend".equals(entrance);
	}

	/**
	 * Fills the answer a DataTables table expects: draw echoed from the request, the total from
	 * dtc.getTotalCount() as both recordsTotal and recordsFiltered, and the rows as data.
	 */
	protected void fillResponseMap(List<?> list, DataTableCriterias dtc, Map<String, Object> respMap) {
		respMap.put("draw", dtc.getDraw());
		respMap.put("recordsTotal", dtc.getTotalCount());
		respMap.put("recordsFiltered", dtc.getTotalCount());
		respMap.put("data", list);
	}

	/**
	 * Binds the request parameters (and uploaded files of a multipart request) onto a new form.
	 */
	protected <T> T getRequestForm(Class<T> formClass, HttpServletRequest request) {
		T form = BeanUtils.instantiateClass(formClass);
		new ServletRequestDataBinder(form).bind(request);
		return form;
	}
}
