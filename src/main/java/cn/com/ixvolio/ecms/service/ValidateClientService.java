/*
 * Checks signed API requests from client apps: it finds an active app by its app_key, recomputes
 * the request signature with the app's secret and compares it with the one sent, then checks that
 * the app has parameters set, still has issuing quota left, and has a certificate template. On
 * success it returns a map with the loaded template and app; each failure raises its own
 * exception. Request parameter values are expected as String arrays, and only the first value of
 * each is used.
 */
package cn.com.ixvolio.ecms.service;

import cn.com.ixvolio.ecms.exception.AppServiceException;
import cn.com.ixvolio.ecms.exception.CATemplateException;
import cn.com.ixvolio.ecms.exception.api.InvalidAPIRequestException;
import cn.com.ixvolio.ecms.mybatis.mapper.AppMapper;
import cn.com.ixvolio.ecms.mybatis.mapper.TemplateMapper;
import cn.com.ixvolio.ecms.mybatis.model.AppModel;
import cn.com.ixvolio.ecms.mybatis.model.AppParameterModel;
import cn.com.ixvolio.ecms.mybatis.model.TemplateModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ValidateClientService {
	private Logger logger = Logger.getLogger(ValidateClientService.class);
	
	@Autowired
	private AppMapper appMapper;
	@Autowired
	private TemplateMapper templateMapper;
	
	public Map<String, Object> validateClientRequest(Map paraMap) throws InvalidAPIRequestException, AppServiceException ,CATemplateException{
		String appKey = getParameterValue(paraMap.get("app_key"));
		String signature = getParameterValue(paraMap.get("signature"));
		
		Map<String, Object> queryMap = new HashMap<String, Object>();
		queryMap.put("status", 1);
		queryMap.put("appKey", appKey);
		AppModel app = appMapper.selectAppWithKeyAndSecret(queryMap);
		// Both the query and this check require status 1, so an inactive or unknown app key is
		// rejected with the same message.
		if(app != null && app.getStatus()==1){
			String appSecret = app.getAppSecret();
			// The signature must be checked before any quota or template lookup, so an unsigned
			// request learns nothing about the app's setup.
			String computedSignature = sign(appSecret, paraMap);
			if(!computedSignature.equals(signature)){
				throw new InvalidAPIRequestException("非法请求，请求参数签名验证失败");
			}
			
			AppParameterModel apm = app.getParameter();
			if(apm == null){
				logger.error("应用参数未设置，名称：" + app.getName());
				throw new AppServiceException("应用参数未设置，无法正常提供服务！");
			}
			
			// Rejects the request once the used count has reached or passed the total. Example:
			// total 100 and used 100 gives 0, so the request is refused.
			if(apm.getTotalQuantity().compareTo(apm.getUsedQuantity()) <= 0){
				throw new AppServiceException("事件证书签发次数已超限额！");
			}
			
			Integer templateID = app.getTemplateID();
			TemplateModel tm = templateMapper.selectTemplateByID(templateID);
			if(tm == null){
				throw new CATemplateException("未查询到匹配的证书模板:" + templateID);
			}
			
			// The query map is reused for the result, and the "template" and "app" keys are what
			// callers read.
			queryMap.clear();
			queryMap.put("template", tm);
			queryMap.put("app", app);
			
			return queryMap;
		}else{
			throw new InvalidAPIRequestException("应用不存在，客户端身份验证失败！");
		}
	}
	
	/**
	 * Sorts the parameter names, leaves out app_key and signature, and joins each remaining name
	 * directly with its first value. Example: b=2 and a=1 give "a1b2", and the signature is the
	 * hex SHA-256 of the secret followed by "a1b2".
	 */
	private String sign(String appSecret,Map<String, Object> paraMap){
		String[] keyArray = paraMap.keySet().toArray(new String[paraMap.size()]);
		Arrays.sort(keyArray);
		
		StringBuilder stringBuilder = new StringBuilder();
		for (String key : keyArray) {
			//过滤appKey和signature
			if(key.equals("app_key") || key.equals("signature"))
				continue;
			
			stringBuilder.append(key).append(getParameterValue(paraMap.get(key)));
		}
		
		String queryString = stringBuilder.toString();
		logger.debug("query string =" + queryString);
		
		return DigestUtils.sha256Hex(appSecret + queryString);
	}
	
	/**
	 * Returns null for a missing parameter; otherwise the value must be a String array with at
	 * least one element, and its first element is returned.
	 */
	private String getParameterValue(Object value){
		if(value == null)
			return null;
		String v[] = (String[]) value;
		return v[0];
	}
}
