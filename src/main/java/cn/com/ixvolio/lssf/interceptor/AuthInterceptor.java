/*
 * Spring MVC interceptor that guards backend handler methods annotated with AdminPassport.
 * preHandle maps each required role name to a bit through getRoleInt and tests those bits against
 * the role value of the RoleVO stored in the session under LSSF_ADMIN_SESSION. A missing session
 * redirects to the backend login path, and a failed role test redirects there with the required
 * mask appended. The result is kept in the errorFlag request attribute (0 checked, 404 not logged
 * in, 400 insufficient role), which postHandle reads to set the message attribute.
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
 * 访问权限拦截器
 * 
 */
public class AuthInterceptor extends HandlerInterceptorAdapter {
    // the error flag is kept per request, as the request attribute of this name
    private final String errorFlag = "errorFlag";
    private String redirectURI = null;
    // LSSF 系统定义的后台角色
    final String ROLE_USER = "user";
    final String ROLE_APP_OWNER = "app_owner";
    final String ROLE_APP_ADMIN = "app_admin";
    final String ROLE_SYSTEM_ADMIN = "system_admin";
    final String ROLE_AUDIT_ADMIN = "audit_admin";
    final String ROLE_SUPER_ADMIN = "super_admin";
    // AdminPassport 中定义的每种角色对应的权限值
    final int VALUE_ROLE_USER = 1;
    final int VALUE_ROLE_APP_OWNER = 2;
    final int VALUE_ROLE_APP_ADMIN = 4;
    final int VALUE_ROLE_AUDIT_ADMIN = 8;
    final int VALUE_ROLE_SYSTEM_ADMIN = 16;
    /**
     * Each role is a single distinct bit, so a stored role value can combine several roles, e.g.
     * 2|4 = 6 holds app_owner and app_admin. getRoleInt never produces 32 or 64.
     */
    final int VALUE_ROLE_SUPER_ADMIN = 128;
    
    private Logger logger = Logger.getLogger(AuthInterceptor.class);

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // This branch is taken only when the handler's runtime class is HandlerMethod itself or
        // one of its supertypes. Every other handler passes with true.
        if(handler.getClass().isAssignableFrom(HandlerMethod.class)){
            // Only the method's annotation is read, so an AdminPassport placed on the controller
            // class alone triggers no check here.
            AdminPassport authPassport = ((HandlerMethod)handler).getMethodAnnotation(AdminPassport.class);
            if(authPassport==null){
                logger.debug("[normal access]no admin passport required");
                return true;
            }else{
                // Sets the flag to 0 first, so every checked request leaves a defined flag for
                // postHandle.
                request.setAttribute(errorFlag, 0);
                String[] roles = authPassport.value();
                String loginPath = authPassport.backendLoginPath();
                
                RoleVO admin = null;
                // The annotation default is {""}, which has length 1. A bare @AdminPassport
                // therefore still requires login, and only an explicit empty array skips the
                // check.
                if(roles.length>0) {
                	redirectURI = request.getRequestURI();
                	admin = (RoleVO) request.getSession().getAttribute("LSSF_ADMIN_SESSION");
                	if(admin == null){//1.未登录的， 跳转到后台登录页面
                    	request.setAttribute(errorFlag, 404);
                        logger.debug("[invalid access]user not login. access url ="+request.getRequestURL().toString());
                        // getRequestURL has scheme, host and path but no query string, so the
                        // original request's parameters are not carried in redirect_uri.
                        response.sendRedirect(request.getContextPath()+loginPath+ "?redirect_uri="+request.getRequestURL().toString());
                        return false;
                    }else {
                    	//权限值
                    	int rolesValue = formatAdminPassport(roles);
                    	//判断用户角色是否包含在所需角色中
                    	int adminRole = admin.getRole();
                    	 logger.debug("[debug]: current admin`s role =" + adminRole);
                    	boolean canAccess = false;
                    	// Produces one bit per listed role, and access is granted if any one of
                    	// them is set. Example: {"app_admin","audit_admin"} gives [4,8]; an admin
                    	// with role 12 or 4 passes, while role 2 fails.
                    	int[] iroles = formatIntAdminPassport(roles);
                    	for(int r : iroles){
                    		 logger.debug("[debug]: required admin`s role =" + r);
                    		 // Each r is a single bit, so this tests whether that bit is set in
                    		 // adminRole.
                    		 if ((adminRole & r) == r) {
                    			 canAccess = true;
                    			 break;
                             }
                    	}
                    	if(canAccess)
                    		return true;
                    	else{
                    		request.setAttribute(errorFlag, 400);
                            logger.debug("[invalid access]required admin`s role ="+rolesValue+", current admin`s role ="+adminRole);
                            request.setAttribute("message","您的权限不足，无法继续访问，请重新登录");
                            // p is "ip" followed by the OR of all required bits, e.g. "ip12" for
                            // app_admin plus audit_admin.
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
    	// Integer.valueOf(400).equals avoids unboxing a null attribute on requests where preHandle
    	// never set the flag.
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
        // ORs all role bits into one mask, used only for logging and the p parameter. Duplicates
        // do not change it, e.g. {"user","user"} gives 1.
        int value = 0;
    	for (String role : roles) {
			value |= getRoleInt(role);
		}
        return value;
    }
	
	/**
	 * Keeps one entry per role in annotation order, so preHandle can test each role separately
	 * instead of requiring the whole mask.
	 */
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
		 // A switch on a String would throw for null, but annotation array elements cannot be
		 // null.
		 switch (role) {
         case ROLE_SUPER_ADMIN: {
         	roleValue =  VALUE_ROLE_SUPER_ADMIN;
             break;
         }
         case ROLE_SYSTEM_ADMIN: {
         	roleValue =  VALUE_ROLE_SYSTEM_ADMIN;
             break;
         }
         case ROLE_AUDIT_ADMIN: {
         	roleValue =  VALUE_ROLE_AUDIT_ADMIN;
             break;
         }
         case ROLE_APP_ADMIN: {
         	roleValue =  VALUE_ROLE_APP_ADMIN;
             break;
         }
         case ROLE_APP_OWNER: {
         	roleValue =  VALUE_ROLE_APP_OWNER;
             break;
         }
         // Every name not matched above, including "user" itself and the empty default, lands here
         // as bit 1.
         default: {
         	roleValue =  VALUE_ROLE_USER;
             break;
         }
     }
     return roleValue;
	}
	
}
