/*
 * Exposes /api/v1/method/{action} for certificate issuing. It requires an APP_AND_TEMPLATE_MAP
 * request attribute and sends "issue" or "issue_and_sign" to APIService with the raw parameter
 * map. Each failure type becomes a numeric ret code plus the exception message. Every response,
 * success or failure, also echoes the nonce parameter and the current time.
 */
package cn.com.ixvolio.ecms.controller.api;

import cn.com.ixvolio.ecms.aop.APIAuthChecker;
import cn.com.ixvolio.ecms.ca.CertificateIssueException;
import cn.com.ixvolio.ecms.controller.BaseController;
import cn.com.ixvolio.ecms.exception.CATemplateException;
import cn.com.ixvolio.ecms.exception.api.InvalidAPIRequestException;
import cn.com.ixvolio.ecms.exception.api.InvalidAPIRequestParameterException;
import cn.com.ixvolio.ecms.service.APIService;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.jcee.common.impl.operator.OperatorCreationException;

import java.security.SignatureException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api/v1")
public class APIController extends BaseController{

	@Autowired
	private APIService apiService;

	private Logger logger = Logger.getLogger(APIController.class);
	
	@APIAuthChecker
	@RequestMapping("/method/{action}")
	@ResponseBody
	public Map<String, Object> issueAndSign(@PathVariable("action")String action, HttpServletRequest request){
		@SuppressWarnings("rawtypes")
		Map paraMap = request.getParameterMap();
		Map<String, Object> respMap = new HashMap<>();
		
		try{
			ActionForm bf = new ActionForm();
			bf.setRemoteAddress(getRemoteAddress());

			Object templateAndAppObject = request.getAttribute("APP_AND_TEMPLATE_MAP");
			// The attribute is read from the request, not from its parameters. If it is absent or
			// not a Map, the call fails with ret 1005 before any service is reached.
			if(!(templateAndAppObject instanceof Map<?, ?>)){
				throw new InvalidAPIRequestException("非法的请求");
			}

			Map<String, Object> resultMap = null;
			if("issue".equals(action)){
				resultMap = apiService.issue(bf, paraMap, ((Map)templateAndAppObject));
			}else if("issue_and_sign".equals(action)){
				resultMap = apiService.issueAndSign(bf, paraMap, ((Map)templateAndAppObject));
			}else{
				throw new InvalidAPIRequestException("非法的API请求："+action);
			}
			
			// On success ret is 0 and the service result sits under "response".
			respMap.put("ret", 0);
			respMap.put("response", resultMap);
		}catch(InvalidAPIRequestException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1005);
		}catch(CATemplateException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1002);
		}catch(InvalidAPIRequestParameterException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1006);
		}catch(OperatorCreationException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1004);
		}catch(CertificateIssueException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1001);
		}catch(SignatureException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1003);
		}catch(Exception e){
			logger.error("[APIController] catch error:"+e.getMessage());
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1004);
		}
		
		// getParameterMap values are String arrays, so nonce is echoed as the array, or as null
		// when not sent. time is the server clock in milliseconds, as a string.
		respMap.put("nonce", paraMap.get("nonce"));
		respMap.put("time", String.valueOf(System.currentTimeMillis()));
		return respMap;
		
	}

}
