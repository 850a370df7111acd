/*
 * Front-end counterpart of the backend check: for handler methods carrying AdminPassport, it tests
 * the RoleVO held in the session under LSSF_USER_SESSION. It redirects to frontendLoginPath when
 * that user is missing or has none of the listed role bits. getRoleInt knows only app_owner (2)
 * and maps every other name to user (1). The outcome stays in the errorFlag request attribute (0,
 * 404 or 400), and postHandle sets the message attribute on 400.
 */
package cn.com.ixvolio.lssf.interceptor;

import cn.com.ixvolio.lssf.auth.AdminPassport;
import cn.com.ixvolio.lssf.vo.RoleVO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 访问权限拦截器-前台
 * 
 */
public class UserAuthInterceptor extends HandlerInterceptorAdapter {
    // the error flag is kept per request, as the request attribute of this name
    private final String errorFlag = "errorFlag";
    private String redirectURI = null;
    // AdminPassport 中定义的每种角色对应的权限值
    final int VALUE_ROLE_USER = 1;
	/**
	 * Only these two bits exist on this side, so a stored role value of 3 holds both.
	 */
	final int VALUE_ROLE_APP_OWNER = 2;
	// LSSF 系统定义的前台角色
	final String ROLE_USER = "user";
	final String ROLE_APP_OWNER = "app_owner";
	
    
    private Logger logger = Logger.getLogger(UserAuthInterceptor.class);

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Only handlers whose runtime class is HandlerMethod or a supertype of it are checked; all
        // others pass with true.
        if(handler.getClass().isAssignableFrom(HandlerMethod.class)){
            AdminPassport authPassport = ((HandlerMethod)handler).getMethodAnnotation(AdminPassport.class);
            if(authPassport==null){
                logger.debug("[normal access]no user passport required");
                return true;
            }else{
                request.setAttribute(errorFlag, 0);
                String[] roles = authPassport.value();
                String loginPath = authPassport.frontendLoginPath();
                
                RoleVO user = null;
                // Because the default {""} has length 1, a bare annotation requires a logged-in
                // user; an explicit empty array lets the request through.
                if(roles.length>0) {
                	redirectURI = request.getRequestURI();
                	// This uses a different session key from the backend interceptor, so a backend
                	// admin session does not satisfy this check.
                	user = (RoleVO) request.getSession().getAttribute("LSSF_USER_SESSION");
                	if(user == null){//1.未登录的， 跳转到前台登录页面
                    	request.setAttribute(errorFlag, 404);
                        logger.debug("[invalid access]user not login. access url ="+request.getRequestURL().toString());
                        response.sendRedirect(request.getContextPath()+loginPath+ "?redirect_uri="+request.getRequestURL().toString());
                        return false;
                    }else {
                    	//权限值
                    	int rolesValue = formatAdminPassport(roles);
                    	//判断用户角色是否包含在所需角色中
                    	logger.debug("[debug]: current user's role ="+user.getRole());
                    	boolean canAccess = false;
                    	int userRole = user.getRole();
                    	// Example: {"app_owner"} gives [2], so user role 1 fails and role 3
                    	// passes. {"user","app_owner"} gives [1,2], and role 1 passes.
                    	int[] iroles = formatIntAdminPassport(roles);
                    	for(int r : iroles){
                    		logger.debug("[debug]: required user's role ="+r);
                    		 // Each r is a single bit, so this asks whether userRole has that bit
                    		 // set.
                    		 if ((userRole & r) == r) {
                    			 canAccess = true;
                    			 break;
                             }
                    	}
                    	if(canAccess)
                    		return true;
                    	else{
                    		request.setAttribute(errorFlag, 400);
                            logger.debug("[invalid access]required user's role ="+rolesValue+", current user's role ="+userRole);
                            request.setAttribute("message","您的权限不足，无法继续访问，请重新登录");
                            // p is "ip" plus the OR of the required bits, e.g. "ip3" for user plus
                            // app_owner.
                            response.sendRedirect(request.getContextPath()+loginPath+ "?redirect_uri="+request.getRequestURL().toString()+"&p="+"ip" + rolesValue);
        					return false;
                    	}
                    }
                }else {
                	return true;
                }
            }
        } else{
            return true;
        }
    }

    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
                           ModelAndView modelAndView) throws Exception {
    	// equals on a boxed 400 tolerates a null flag on requests that were never checked.
    	if(Integer.valueOf(400).equals(request.getAttribute(errorFlag))) {
    		request.setAttribute("message","您的权限不足，无法继续访问，请重新登录");
    	}
        logger.info("post handle auth.");
    }

    
    /**
	 * 将注解中的角色转换为int型
	 * 
	 * */
	private int formatAdminPassport(String[] roles) {
        // This mask serves only the log line and the p redirect parameter; repeated roles leave it
        // unchanged.
        int value = 0;
    	for (String role : roles) {
			value |= getRoleInt(role);
		}
        return value;
    }
	
	private int[] formatIntAdminPassport(String[] roles) {
        int[] access = new int[roles.length];
        for(int i=0; i<roles.length; i++) {
			String role = roles[i];
			access[i] = getRoleInt(role);
		}
    	
        return access;
	}

	/**
	 * 获取int型的权限值
	 * 
	 * */
	private int getRoleInt(String role) {
		int roleValue = 0;
		 // Calling equals on the constant tolerates any input. Backend names such as app_admin or
		 // super_admin are not recognised here and become 1, so a passport listing only those
		 // admits any user whose role has bit 1.
		 if (ROLE_APP_OWNER.equals(role)) {
         	roleValue =  VALUE_ROLE_APP_OWNER;
         }else {
         	roleValue =  VALUE_ROLE_USER;
         }
     return roleValue;
	}
	
}
