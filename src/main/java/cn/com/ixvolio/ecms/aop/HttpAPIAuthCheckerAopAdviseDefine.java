/*
 * Guards each method marked with APIAuthChecker by running checks before it and returning an error
 * map in place of its result when the client request fails validation. First it requires a valid
 * system license and, unless the quota is unlimited, an issued-certificate count below the
 * allocated number; these two failures are thrown, not mapped. Then ValidateClientService checks
 * the request parameters, and its result is stored on the request for the target method. Only when
 * validation passes does the call proceed.
 */
package cn.com.ixvolio.ecms.aop;

import cn.com.ixvolio.ecms.exception.AppServiceException;
import cn.com.ixvolio.ecms.exception.CATemplateException;
import cn.com.ixvolio.ecms.exception.api.InvalidAPIRequestException;
import cn.com.ixvolio.ecms.globe.GlobalConfigLoader;
import cn.com.ixvolio.ecms.mybatis.mapper.CertificateMapper;
import cn.com.ixvolio.ecms.service.ValidateClientService;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * HttpAPI校验认证AOP
 */
@Component
@Aspect
public class HttpAPIAuthCheckerAopAdviseDefine {
	/**
	 * Sentinel for the allocated certificate number: when the license reports this value, the
	 * issued-count check is skipped.
	 */
	private final Integer UNLIMITED = -1024;//无限制
	
	/**
	 * Values put under "ret" in the returned error map, one for service or template failures and
	 * one for invalid API requests.
	 */
	final int APP_SERVICE_ERROR = 1002;
    final int INVALID_API_REQUEST_ERROR = 1005;
    
    @Autowired
    private CertificateMapper certificateMapper;
    @Autowired
    private ValidateClientService validateClientService;

	private Logger logger = Logger.getLogger(HttpAPIAuthCheckerAopAdviseDefine.class);
	
	@Pointcut(value = "@annotation(cn.com.ixvolio.ecms.aop.APIAuthChecker)")
	public void pointcut(){
		
	}
	
	@Around(value  = "pointcut()")
	public Object checkAuth(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
		boolean hasException = false;
		Map<String, Object> appAndTemplateMap = null;
		
		Map<String, Object> errorMap = new HashMap<String, Object>();
		
        // Taken from the thread-bound request context, so this advice only works on a thread that
        // is serving an HTTP request.
        HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
        
        //判断系统授权许可是否有效以及证书签发数量是否超限
        GlobalConfigLoader globalConfigLoader = GlobalConfigLoader.getInstance();
        boolean isLicenseValid = globalConfigLoader.isLicenseValid(new Date());
		if(!isLicenseValid) {
			throw new AppServiceException("系统授权许可无效或者已过期，请联系管理员");
		}
		Integer allocatedNumber = globalConfigLoader.getAllocatedNumber();
		// A null or UNLIMITED allocation skips the count query entirely.
		if((null != allocatedNumber) && (0 != Integer.compare(UNLIMITED, allocatedNumber))) {
			Integer issuedCount = certificateMapper.countIssuedCertificates();
			// The limit is reached when equal: with 100 allocated and 100 already issued, compare
			// returns 0 and the call is refused.
			if(Integer.compare(issuedCount, allocatedNumber) >= 0) {
				throw new AppServiceException("事件证书签发数量已超过系统授权许可的值，请联系管理员重新获取授权，否则无法继续签发事件证书！");
			}
		}

		try {
			appAndTemplateMap = validateClientService.validateClientRequest(request.getParameterMap());
			// The target method reads the validated app and template data back under this
			// attribute name instead of validating again.
			request.setAttribute("APP_AND_TEMPLATE_MAP", appAndTemplateMap);

			logger.debug("validate api request successfully.");
		}catch(InvalidAPIRequestException e) {
			logger.debug("validate api request failed:"+e.getMessage(),e);
			hasException = true;
			errorMap.put("message", e.getMessage());
			errorMap.put("ret", INVALID_API_REQUEST_ERROR);
		}catch(AppServiceException | CATemplateException e) {
			logger.debug("validate api request failed:"+e.getMessage(),e);
			hasException = true;
			errorMap.put("message", e.getMessage());
			errorMap.put("ret", APP_SERVICE_ERROR);
		}

        // On failure the error map replaces the target's return value, so the target method never
        // runs.
        if(hasException){
        	return errorMap;
        }else{
        	return proceedingJoinPoint.proceed();
        }
	}

}
