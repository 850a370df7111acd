package cn.com.ixvolio.lssf.auth;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 管理操作入口授权
 * 
 */
@Documented
@Inherited
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface AdminPassport {

    /**
     * 定义管理操作入口访问权限,可包含多个角色
     * @return {@link String} 用户角色
     */
    String[] value() default {""};

    /**
     * 定义前端未登录时默认跳转到的登录页面
     * @return {@link String} 登录页面URL
     */
    String frontendLoginPath() default "/login/frontend/index";

    /**
     * 定义后端未登录时默认跳转到的登录页面
     * @return {@link String} 登录页面URL
     */
    String backendLoginPath() default "/login/backend/index";
}
