/*
 * Manages local CA key records in one mapper-backed table. It generates a key pair and a PKCS#10
 * request, then stores the encrypted private key, the request and a hash of the public key. Later
 * it attaches the issued certificate to the record whose hash matches. Records move from status 0
 * (request created) to status 1 (certificate imported), and the two paged listings each select one
 * of these statuses. createPkcs10 must run before importLocalCACertificate for the same key,
 * because the import only updates an existing record.
 */
package cn.com.ixvolio.ecms.service;

import cn.com.ixvolio.ecms.exception.CAServiceException;
import cn.com.ixvolio.ecms.mybatis.mapper.LocalCAMapper;
import cn.com.ixvolio.ecms.mybatis.model.LocalCAModel;
import cn.com.ixvolio.ecms.pki.engine.EngineKeyPair;
import cn.com.ixvolio.ecms.pki.engine.FileCryptoEngine;
import cn.com.ixvolio.ecms.pki.engine.ICryptoEngine;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.BaseForm;
import cn.com.ixvolio.ecms.web.form.CAForm;
import cn.com.ixvolio.ecms.web.form.localca.PKCS10Form;
import cn.com.ixvolio.ecms.web.vo.LocalCAVO;
import cn.com.ixvolio.jcee.common.impl.asn1.SM2BCPrivateKey;
import cn.com.ixvolio.jcee.common.impl.operator.OperatorCreationException;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;
import cn.com.ixvolio.jcee.utils.codec.binary.Base64;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.log4j.Logger;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.spongycastle.pkcs.PKCS10CertificationRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

@Service
public class LocalCAService extends BaseService{

	/**
	 * Status stored right after a request is created; selectAllLocalCAPkcs10 lists these records.
	 */
	final int PKCS10_STATUS = 0;
	/**
	 * Status set once a matching certificate is imported; selectAllLocalCA lists these records.
	 */
	final int CERTIFICATE_STATUS = 1;
	private Logger logger = Logger.getLogger(LocalCAService.class);
	
	@Autowired
	private LocalCAMapper localCAMapper;
	
	@Autowired
	private OperationLogService logService;
	
	/**
	 * Returns the lowercase hex SHA-256 of the key. For BC EC keys only the raw key bit string
	 * inside the SubjectPublicKeyInfo is hashed, while other keys hash their whole encoded form.
	 * The hash stored at request time and the one computed at import time must follow the same
	 * rule, or the lookup in importLocalCACertificate finds nothing.
	 */
	private String getPublicKeyHash(PublicKey publicKey){
		byte[] keyData = null;
		if (publicKey instanceof BCECPublicKey) {
			SubjectPublicKeyInfo publicKeyInfo = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());
			keyData = publicKeyInfo.getPublicKeyData().getBytes();
		}else{
			keyData = publicKey.getEncoded();
		}
		
		return DigestUtils.sha256Hex(keyData);
	}
	
	/**
	 * Parses a PEM or Base64 certificate, finds the stored record whose public key hash matches,
	 * and saves the certificate on it with status 1.
	 */
	public void importLocalCACertificate(CAForm caForm) throws CAServiceException, CertificateException {
		X509Certificate x509Certificate = null;
		LocalCAModel lcm = null;
		
		try {
			x509Certificate = buildCertificate(caForm.getCertificate());
			String publicKeyHash = getPublicKeyHash(x509Certificate.getPublicKey());
			lcm = localCAMapper.selectLocalCAByPublicKey(publicKeyHash);
		} catch (Exception e) {
			logger.error("[importLocalCACertificate] 失败，错误" + e.getMessage(), e);
			throw new CertificateException("证书解析失败，错误：" + e.getMessage());
		}
		
		// No record with this hash means the certificate's key was not generated by createPkcs10.
		if(null == lcm){
			throw new CAServiceException("未发现匹配的密钥");
		}
		
		lcm.setStatus(CERTIFICATE_STATUS);
		lcm.setCertificate(Base64.encodeBase64String(x509Certificate.getEncoded()));
		localCAMapper.updateLocalCA(lcm);
	}
	
	/**
	 * Returns the stored Base64 request for the form's record ID, and an unknown ID raises
	 * CAServiceException. The status is not checked, so records that already hold a certificate
	 * still return their request.
	 */
	public String downloadPkcs10(BaseForm bf) throws CAServiceException {
		LocalCAModel lcm = localCAMapper.selectLocalCA(bf.getID());
		if (null == lcm) {
			throw new CAServiceException("非法操作，无法下载PKCS10");
		}
		
		return lcm.getPkcs10();
	}
	
	public void createPkcs10(PKCS10Form pkcs10Form) throws OperatorCreationException {
		LocalCAModel lcm = new LocalCAModel();
		String subject = buildSubject(pkcs10Form);
		// The algorithm is given as name/size, e.g. "RSA/2048" splits into ["RSA", "2048"]. A
		// value without a slash fails when index 1 is read, and that failure ends up as
		// OperatorCreationException.
		String[] keyAlgoAndLength = pkcs10Form.getAlgorithm().split("/");
		// generatePKCS10 below receives only the subject, so the request depends on the key pair
		// this same engine instance generated just before.
		ICryptoEngine cryptoEngine = new FileCryptoEngine();
		
		try {
			String publicKeyHash = null;
			KeyPair keyPair = null;
			EngineKeyPair engineKeyPair = null;
			String b64PrivateKey = null;
			
			// SM2 always uses a 256-bit key whatever size the form gives. Its private key is
			// wrapped in SM2BCPrivateKey together with the public key before it is encrypted.
			if ("SM2".equals(keyAlgoAndLength[0])) {
				engineKeyPair = cryptoEngine.generateKeyPair("SM2", 256);
				keyPair = engineKeyPair.getKeyPair();
				BCECPublicKey publicKey = (BCECPublicKey)keyPair.getPublic();
				publicKeyHash = getPublicKeyHash(publicKey);
				
				SM2BCPrivateKey sm2BCPrivateKey = new SM2BCPrivateKey((BCECPrivateKey)keyPair.getPrivate(), publicKey);
				b64PrivateKey = encryptPrivateKey(sm2BCPrivateKey.getEncoded());
			} else {
				engineKeyPair = cryptoEngine.generateKeyPair(keyAlgoAndLength[0], Integer.parseInt(keyAlgoAndLength[1]));
				keyPair = engineKeyPair.getKeyPair();
				PublicKey publicKey = keyPair.getPublic();
				publicKeyHash = getPublicKeyHash(publicKey);
				
				PrivateKey privateKey = keyPair.getPrivate();
				b64PrivateKey = encryptPrivateKey(privateKey.getEncoded());
			}
			
			X500Name x500Subject = new X500Name(subject);
			PKCS10CertificationRequest pkcs10 = cryptoEngine.generatePKCS10(x500Subject);
			String b64Pkcs10 = Base64.encodeBase64String(pkcs10.getEncoded());
			
			lcm.setStatus(PKCS10_STATUS);
			lcm.setAlgorithm(keyAlgoAndLength[0]);
			// The stored key size is parsed from the form text, not read from the generated key.
			lcm.setKeySize(Integer.parseInt(keyAlgoAndLength[1]));
			lcm.setSubject(subject);
			lcm.setPkcs10(b64Pkcs10);
			lcm.setPrivateKey(b64PrivateKey);
			lcm.setPublicKeyHash(publicKeyHash);
			lcm.setCreateBy(pkcs10Form.getCreateBy());
			
			localCAMapper.insertLocalCA(lcm);
			// The log entry is written only after the insert succeeds, and its target is the CN
			// taken from the subject.
			logService.logAdminOperation("生成PKCS10请求", "成功", getCN(subject), -127, pkcs10Form.getCreateBy(), pkcs10Form.getRemoteAddress());
		} catch (Exception e) {
			logger.error("生成证书请求异常：" + e.getMessage(), e);
			throw new OperatorCreationException("生成密钥对失败，算法：" + e.getMessage());
		}
	}
	
	/**
	 * Copies every record eligible for binding into a view object. A null or empty result raises
	 * CAServiceException instead of returning an empty list.
	 */
	public List<LocalCAVO> selectAllLocalCAForBinding() throws CAServiceException {
		List<LocalCAModel> caModels = localCAMapper.selectAllLocalCAForBinding();
		if (caModels == null || caModels.size() < 1) {
			throw new CAServiceException("本地CA未配置，请先添加一个");
		}
		
		List<LocalCAVO> cavoList = new ArrayList<LocalCAVO>();
		LocalCAVO lcv = null;
		for (LocalCAModel cm : caModels) {
			lcv = new LocalCAVO();
			copyProperties(cm, lcv);
			cavoList.add(lcv);
		}
		
		return cavoList;
	}
	
	public List<LocalCAVO> selectAllLocalCA(DataTableCriterias dtc){
		return selectAllLocalCA(dtc, CERTIFICATE_STATUS);
	}
	
	public List<LocalCAVO> selectAllLocalCAPkcs10(DataTableCriterias dtc){
		return selectAllLocalCA(dtc, PKCS10_STATUS);
	}
	
	/**
	 * With a null dtc no query runs and an empty list is returned. Otherwise the total is counted,
	 * stored on dtc, and the page is fetched only when the total is above zero.
	 */
	private List<LocalCAVO> selectAllLocalCA(DataTableCriterias dtc, int status){
		List<LocalCAVO> cavoList = new ArrayList<LocalCAVO>();
		Map<String,Object> paraMap = new HashMap<String, Object>();
		paraMap.put("status", status);
		if (dtc != null) {
			paraMap.put("limit", dtc.getLength());
			paraMap.put("offset", dtc.getStart());
			Object keyWordObj = dtc.getSearch().get(DataTableCriterias.SearchCriterias.value);
			if (keyWordObj != null) {
				String keyWord = (String) keyWordObj;
				if (keyWord.length() > 1)
					paraMap.put("keyWord", toFuzzyQuery(keyWord));
			}
			int totalCount = localCAMapper.countAllLocalCA(paraMap);
			dtc.setTotalCount(totalCount);
			if (totalCount > 0) {
				List<LocalCAModel> caModels = localCAMapper.selectAllLocalCA(paraMap);
				LocalCAVO lcv = null;
				for (LocalCAModel cm : caModels) {
					lcv = new LocalCAVO();
					copyProperties(cm, lcv);
					cavoList.add(lcv);
				}
			}
		}
		
		return cavoList;
	}
	
	/**
	 * Builds the subject DN in the fixed order CN, OU, O, L, ST and always ends it with C=CN,
	 * skipping empty optional fields. For example, cn "Root" and o "Org" give
	 * "CN=Root,O=Org,C=CN".
	 */
	private String buildSubject(PKCS10Form pkcs10Form){
		StringBuilder builder = new StringBuilder("CN=");
		builder.append(pkcs10Form.getCn()).append(",");
		if (!StringUtils.isEmpty(pkcs10Form.getOu())) {
			builder.append("OU=").append(pkcs10Form.getOu()).append(",");
		}
		if (!StringUtils.isEmpty(pkcs10Form.getO())) {
			builder.append("O=").append(pkcs10Form.getO()).append(",");
		}
		if (!StringUtils.isEmpty(pkcs10Form.getL())) {
			builder.append("L=").append(pkcs10Form.getL()).append(",");
		}
		if (!StringUtils.isEmpty(pkcs10Form.getSt())) {
			builder.append("ST=").append(pkcs10Form.getSt()).append(",");
		}
		builder.append("C=CN");
		
		return builder.toString();
	}
	
	/**
	 * Input that starts with five dashes is read as PEM text with headers, and anything else as
	 * bare Base64.
	 */
	private X509Certificate buildCertificate(String b64Certificate) throws CertificateException {
		X509Certificate certificate = null;
		if (b64Certificate.startsWith("-----")) {
			certificate = CertificateConverter.fromPEMString(b64Certificate);
		}else{
			certificate = CertificateConverter.fromBase64(b64Certificate);
		}
		
		return certificate;
	}
	
	/**
	 * Direct pass-through to the mapper, with no status check.
	 */
	public LocalCAModel selectLocalCA(int id){
		return localCAMapper.selectLocalCA(id);
	}
	
}
