/*
 * Exposes three seal endpoints under /api/v1: apply requests a certificate-backed seal, sign signs
 * a document with one, and verify checks a signed PDF. Each needs the APP_AND_TEMPLATE_MAP request
 * attribute as a Map and passes it to SealApplyAndSignService or SealVerifyService. Apply and sign
 * validate their form first. Every outcome is returned as a map with a numeric ret code and, on
 * failure, the exception message.
 */
package cn.com.ixvolio.ecms.controller.api;

import cn.com.ixvolio.ecms.aop.APIAuthChecker;
import cn.com.ixvolio.ecms.ca.CertificateIssueException;
import cn.com.ixvolio.ecms.controller.BaseController;
import cn.com.ixvolio.ecms.exception.BadFormParameterException;
import cn.com.ixvolio.ecms.exception.SealServiceException;
import cn.com.ixvolio.ecms.exception.SealVerifyException;
import cn.com.ixvolio.ecms.exception.api.InvalidAPIRequestException;
import cn.com.ixvolio.ecms.exception.api.InvalidAPIRequestParameterException;
import cn.com.ixvolio.ecms.service.seal.SealApplyAndSignService;
import cn.com.ixvolio.ecms.service.seal.SealVerifyService;
import cn.com.ixvolio.ecms.web.form.client.ApplyUserStampForm;
import cn.com.ixvolio.ecms.web.form.client.UserStampForm;
import cn.com.ixvolio.jcee.common.impl.operator.OperatorCreationException;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/api/v1")
public class SealAPIController extends BaseController{
	
	@Autowired
	private SealApplyAndSignService sealApplyAndSignService;
	@Autowired
	private SealVerifyService sealVerifyService;

	private Logger logger = Logger.getLogger(SealAPIController.class);
	
	@APIAuthChecker
	@RequestMapping("/seal/apply")
	@ResponseBody
	public Map<String, Object> applyForSeal(ApplyUserStampForm applyUserStampForm, HttpServletRequest request){
		Map<String, Object> respMap = new HashMap<>();
		
		try{
			// Invalid form input returns ret 1006 at once, before the remote address is set or the
			// service is called.
			applyUserStampForm.validateParameters();
		}catch(BadFormParameterException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1006);
			return respMap;
		}

		applyUserStampForm.setRemoteAddress(getRemoteAddress());
		
		try{
			Object templateAndAppObject = request.getAttribute("APP_AND_TEMPLATE_MAP");
			if(!(templateAndAppObject instanceof Map<?, ?>)){
				throw new InvalidAPIRequestException("非法的请求");
			}

			// The service's own map becomes the response body, so its entries sit at top level
			// next to ret; sign instead nests its result under "response". If the service throws,
			// respMap is still the empty map made above, and the catches fill it.
			respMap = sealApplyAndSignService.applyCertificateSeal(applyUserStampForm,((Map)templateAndAppObject));
			respMap.put("ret", 0);
			
		}catch(InvalidAPIRequestException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1005);
		}catch(InvalidAPIRequestParameterException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1006);
		}catch(OperatorCreationException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1004);
		}catch(CertificateIssueException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1001);
		}catch(SealServiceException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1007);
		}catch(Exception e){
			// Unexpected failures are logged with the stack trace and reported as 1007, the same
			// code as SealServiceException.
			logger.error("[/seal/apply] failed:"+e.getMessage(), e);
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1007);
		}

		return respMap;
	}


	public Map<String, Object> signAndSeal(){
		return null;
	}
	@APIAuthChecker
	@RequestMapping(value = "/seal/sign", method = RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> signAndSeal(UserStampForm userStampForm, HttpServletRequest request){
		
		Map<String, Object> respMap = new HashMap<>();
		try{
			// Any exception from validation, not only a form-parameter one, is reported as 1006.
			userStampForm.validateParameters();
		}catch(Exception e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1006);
			return respMap;
		}

		userStampForm.setRemoteAddress(getRemoteAddress());

		try{

			Object templateAndAppObject = request.getAttribute("APP_AND_TEMPLATE_MAP");
			if(!(templateAndAppObject instanceof Map<?, ?>)){
				logger.debug("[/seal/sign] no template and app object found in request.");
				throw new InvalidAPIRequestException("非法的请求, 请重新尝试");
			}

			Map<String,String> resultMap = sealApplyAndSignService.signCertificateSeal(userStampForm,((Map)templateAndAppObject));

			respMap.put("ret", 0);
			respMap.put("response", resultMap);

		}catch(InvalidAPIRequestException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1005);
		}catch(InvalidAPIRequestParameterException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1006);
		}catch(OperatorCreationException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1004);
		}catch(CertificateIssueException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1001);
		}catch(InvalidKeyException e ){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1009);
		}catch(CertificateException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1008);
		}catch(SealServiceException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1007);
		}catch(GeneralSecurityException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1010);
		}catch(Exception e){
			logger.error("[/seal/sign] catch error:"+e.getMessage(), e);
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1007);

		}

		return respMap;
	}
	
	@APIAuthChecker
	@RequestMapping(value = "/seal/verify", method=RequestMethod.POST)
	@ResponseBody
	public Map<String, Object> sealVerify(@RequestParam("signedPdfContent")String pdfContent, HttpServletRequest request){
		// Capacity 2 fits the at most two entries written here, ret and message.
		Map<String, Object> respMap = new HashMap<>(2);
		
		try{
			Object templateAndAppObject = request.getAttribute("APP_AND_TEMPLATE_MAP");
			if(!(templateAndAppObject instanceof Map<?, ?>)){
				logger.debug("[/seal/sign] no template and app object found in request.");
				throw new InvalidAPIRequestException("非法的请求, 请重新尝试");
			}

			// verifyPdf's result is not used; reaching the next line without an exception is what
			// counts as a passed verification.
			sealVerifyService.verifyPdf(pdfContent, (Map)templateAndAppObject);

			respMap.put("ret", 0);
		}catch(SealServiceException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1012);
		}catch(SealVerifyException e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1011);
		}catch(Exception e){
			respMap.put("message", e.getMessage());
			respMap.put("ret", 1011);
		}

		// Unlike APIController, none of these seal endpoints add a nonce or time to the response.
		return respMap;
	}
	
}
