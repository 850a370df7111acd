/*
 * Serves and checks image captchas keyed by the HTTP session id. /captcha/get renders the current
 * session's challenge as an uncached JPEG, and /captcha/validate checks a submitted code against
 * that same session's challenge. Both go through the shared CaptchaServiceSingleton, so a code is
 * looked up only under the session that fetched the image.
 */
package cn.com.ixvolio.ecms.controller;

import cn.com.ixvolio.ecms.web.form.LoginForm;
import cn.com.ixvolio.jcaptcha.CaptchaServiceSingleton;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 验证码相关Action
 */
@Controller
@RequestMapping("/captcha")
public class CaptchaController {
	private Logger logger = Logger.getLogger(CaptchaController.class);
	
	@RequestMapping("/get")
	public void genCaptcha(HttpServletRequest request, HttpServletResponse response){
		// Prevent caching.    
		response.setHeader("Cache-Control", "no-store");    
		// Set standard HTTP/1.0 no-cache header.    
		response.setHeader("Pragma", "no-cache");    

		// Expire immediately and return a jpeg    
		response.setDateHeader("Expires", 0);    
		response.setContentType("image/jpeg");   

		ServletOutputStream out = null;    
		try{    

			out = response.getOutputStream();    

			// The session id is the key that validateCaptchaCode and the login submit look up, so
			// the browser must keep the same session between fetching the image and submitting the
			// code.
			String captchaID = request.getSession().getId();    
			BufferedImage challenge =
			 (BufferedImage)CaptchaServiceSingleton.getInstance().getChallengeForID(captchaID);    

			ImageIO.write(challenge, "jpg", out);    

			out.flush();    

		}catch(IOException e){    
			// On an I/O failure the error is only logged; by then the headers and content type
			// have already been set.
			logger.error("生成Captcha异常", e);
		}
	}
	
	@ResponseBody
	@RequestMapping("/validate")
	public Map<String,Object> validateCaptchaCode(HttpServletRequest request, LoginForm loginForm){
		Map<String, Object> respMap = new HashMap<>();
		String captchaId = request.getSession().getId();
		boolean result = CaptchaServiceSingleton.getInstance().
				validateResponseForID(captchaId, loginForm.getCaptchaCode());
		
		// ret is 0 for a correct code and -1 otherwise.
		respMap.put("ret", result?0:-1);
		return respMap;
	}
}
