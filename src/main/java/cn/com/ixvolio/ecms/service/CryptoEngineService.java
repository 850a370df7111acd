/*
 * Spring service holding the call that sets up a crypto engine from an engine form.
 */
package cn.com.ixvolio.ecms.service;

import cn.com.ixvolio.ecms.web.form.localca.EngineForm;

import org.springframework.stereotype.Service;

@Service
public class CryptoEngineService {

	public void setupCryptoEngine(EngineForm engineForm) {
	}
	
}
