package cn.com.ixvolio.ecms.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Api校验注解
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface APIAuthChecker {
	/**
	 * 描述业务信息
	 */
	String desc() default "validate client signature begin...";
}
