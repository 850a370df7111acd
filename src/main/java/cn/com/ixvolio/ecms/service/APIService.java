/*
 * Issues end-entity certificates for API callers from a certificate template and an app, both
 * taken out of a map. issue returns the result as a Base64 PKCS#12 bundle holding the new private
 * key, and issueAndSign returns the certificate plus a signature over caller data made with that
 * key. Both public methods run the same sequence: split the template entries into subject and
 * extension items, build the subject string, generate a key pair and a DER CSR, then issue through
 * a UniRA registration service when the CA's issue mode is 3, or otherwise with a content signer
 * built from the CA model. Each successful issue is written to the operation log before the result
 * is assembled.
 */
package cn.com.ixvolio.ecms.service;

import cn.com.ixvolio.ecms.ca.CertificateIssueException;
import cn.com.ixvolio.ecms.exception.CATemplateException;
import cn.com.ixvolio.ecms.exception.api.InvalidAPIRequestParameterException;
import cn.com.ixvolio.ecms.mybatis.model.AppModel;
import cn.com.ixvolio.ecms.mybatis.model.CAModel;
import cn.com.ixvolio.ecms.mybatis.model.CertificateModel;
import cn.com.ixvolio.ecms.mybatis.model.SubjectAndExtensionModel;
import cn.com.ixvolio.ecms.mybatis.model.TemplateModel;
import cn.com.ixvolio.ecms.mybatis.model.inner.UniRAModel;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.jcee.common.impl.pkcs12.SM2PfxBuilder;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;
import cn.com.ixvolio.jcee.utils.codec.binary.Base64;
import cn.com.ixvolio.util.CsrUtil;
import cn.com.ixvolio.util.KeyUtil;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class APIService extends BaseService {
	private final String DATA_TYPE = "0";// 签名数据
	/**
	 * Values of the data_type request parameter that issueAndSign compares against; both "1" and
	 * "2" mean the data arrives Base64-encoded.
	 */
	private final String HASH_TYPE = "1";// hash数据
	private final String DATA_BASE64_TYPE = "2";// base64数据
	private final Integer UNLIMITED = -1024;// 不限制
	private Logger logger = Logger.getLogger(APIService.class);

	@Autowired
	private CertificateIssueAndSignService issueAndSignService;
	@Autowired
	private OperationLogService logService;
	@Autowired
	private LocalCAService localCAService;

	/**
	 * 签发数字证书
	 */
	public Map<String, Object> issue(ActionForm af, Map paraMap, Map<String, Object> templateAndAppMap) throws Exception {
		// templateAndAppMap must carry "template" and "app" entries; without a template, tm is
		// null and the check below throws a NullPointerException.
		TemplateModel tm = (TemplateModel) templateAndAppMap.get("template");
		AppModel app = (AppModel) templateAndAppMap.get("app");
		Map<String, Object> resultMap = new HashMap<>();
		// Only the exact string "no" blocks issuing; any other value, including null, lets the
		// PKCS#12 bundle with its private key be built.
		if ("no".equals(tm.getPrivateKeyExportable())) {// 模板设置中是否设置了导出私钥，如未设置，则不能签发pkcs12证书
			throw new CATemplateException("证书模板设置为私钥不可导出，无法签发带私钥的数字证书");
		}

		CAModel cm = tm.getCaService();
		String issuerCertificate = cm.getCertificate();// BASE64编码的签发者证书
		String keyAlgo = tm.getKeyAlgo();// 密钥算法
		Integer validity = tm.getValidity();// 有效期
		Integer keyUsage = tm.getKeyUsage();// 密钥用法

		List<SubjectAndExtensionModel> subjectAndExtensionModelList = tm.getSubjectAndExtension();
		List<SubjectAndExtensionModel> subjects = new ArrayList<SubjectAndExtensionModel>();
		List<SubjectAndExtensionModel> extensions = new ArrayList<SubjectAndExtensionModel>();
		// Entries of type 1 feed the subject DN; every other type value is treated as an extension
		// definition.
		for (SubjectAndExtensionModel sem : subjectAndExtensionModelList) {
			if (sem.getType() == 1) {
				subjects.add(sem);
			} else {
				extensions.add(sem);
			}
		}
		String subject = buildSubject(subjects, paraMap);
		logger.debug("begin to issue certificate with subject:" + subject);

		logger.debug("begin to generate keypair. algorithm:" + keyAlgo);
		KeyPair keyPair = KeyUtil.generateKeyPair(keyAlgo);// 产生密钥对
		logger.debug("generate keypair successfully.");
		// The DER-encoded CSR is the only form of the request that either issue path below
		// receives.
		byte[] csr = CsrUtil.generateCSR(new X500Name(subject), keyPair).getEncoded();

		CertificateModel certificateModel = null;
		// Issue mode 3 sends the subject entries and the CSR to UniRA with connection settings
		// parsed from the CA's JSON parameter; validity, keyUsage, the extension list and
		// issuerCertificate are not passed on that path.
		if (cm.getIssueMode() == 3) {// 发证模式为UniRA，需要调用注册机发证
			List<SubjectAndExtensionModel> subjectsUser = buildSubjectList(subjects, paraMap);
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();// 不转义HTML字符
			// The CA parameter must be JSON that maps onto UniRAModel; Gson returns null for a
			// null string, so the next call would then throw a NullPointerException.
			UniRAModel uniRAModel = gson.fromJson(cm.getParameter(), UniRAModel.class);// 工具类实现解析json字符串

			certificateModel = issueAndSignService.issueUniraCertificate(1, app.getID(), cm.getID(), csr, subjectsUser, keyPair.getPrivate(), uniRAModel.getServiceUrl(), uniRAModel.getIdentityCertificate(), uniRAModel.getIdentityPrivateKey(), uniRAModel.getTemplateID());
		} else {
			List<Extension> extension = buildExtension(extensions, paraMap);
			ContentSigner contentSigner = issueAndSignService.buildContentSigner(cm);
			certificateModel = issueAndSignService.issueCertificate(1, app.getID(), cm.getID(), csr, extension, validity, keyUsage, keyPair.getPrivate(), issuerCertificate, contentSigner);
		}

		logger.debug("issue certificate successfully");
		// 记录证书签发操作日志
		logService.logCertificateOperation("签发证书", "成功", getCN(certificateModel.getSubject()), certificateModel.getID(), app.getID(), af.getRemoteAddress());

		String b64Certificate = certificateModel.getCertificate();
		logger.debug("certificate=" + b64Certificate);
		PrivateKey privateKey = keyPair.getPrivate();
		// A null result for the pin parameter becomes an empty password in
		// combinePKCS12Certificate, so the bundle is still produced.
		String pin = getParameterValue(paraMap.get("pin"));
		String base64PKCS12Certificate = combinePKCS12Certificate(b64Certificate, privateKey, pin);
		logger.debug("combine pfx certificate successfully");
		resultMap.put("certificate", base64PKCS12Certificate);
		return resultMap;
	}

	/**
	 * 签发数字证书并签名
	 */
	public Map<String, Object> issueAndSign(ActionForm af, Map paraMap, Map<String, Object> templateAndAppMap) throws Exception {
		TemplateModel tm = (TemplateModel) templateAndAppMap.get("template");
		AppModel app = (AppModel) templateAndAppMap.get("app");
		Map<String, Object> resultMap = new HashMap<>();
		Object dataTypeObj = paraMap.get("data_type");
		Object dataObj = paraMap.get("data");

		// data is checked before data_type, so a request missing both is reported as missing data.
		if (dataObj == null) {
			throw new InvalidAPIRequestParameterException("待签名数据 data 不能为空!");
		} else if (dataTypeObj == null) {
			throw new InvalidAPIRequestParameterException("待签名数据 data type 不能为空!");
		}
		String dataType = "";
		boolean isHashData = false;
		String clientDataType = getParameterValue(dataTypeObj);
		String tobeSignedData = getParameterValue(dataObj);
		logger.debug("request data_type =" + clientDataType);
		logger.debug("request data  =" + tobeSignedData + ".");
		byte[] tobeSignedBinary = null;
		try {
			// Types "1" and "2" both Base64-decode the input and differ only in isHashData, which
			// picks the RSA hash-signing call later; any other value, including "0", signs the raw
			// UTF-8 bytes, so data "abc" becomes the three bytes 0x61 0x62 0x63.
			if (HASH_TYPE.equals(clientDataType)) {
				isHashData = true;
				dataType = "hash";
				tobeSignedBinary = Base64.decodeBase64(tobeSignedData);
			} else if (DATA_BASE64_TYPE.equals(clientDataType)) {// 明确告知是BASE64编码的数据类型
				dataType = "base64 data";
				tobeSignedBinary = Base64.decodeBase64(tobeSignedData);
			} else {// 未明确说明数据类型或明确告知是为普通字符串数据
				dataType = "data";
				tobeSignedBinary = tobeSignedData.getBytes("UTF-8");
			}
			logger.debug("request data type:" + dataType);
		} catch (UnsupportedEncodingException e) {
			logger.error(e.getMessage(), e);
		}

		CAModel cm = tm.getCaService();
		String issuerCertificate = cm.getCertificate();// BASE64编码的签发者证书
		String keyAlgo = tm.getKeyAlgo();// 密钥算法
		Integer validity = tm.getValidity();// 有效期
		Integer keyUsage = tm.getKeyUsage();// 密钥用法

		List<SubjectAndExtensionModel> subjectAndExtensionModelList = tm.getSubjectAndExtension();
		List<SubjectAndExtensionModel> subjects = new ArrayList<SubjectAndExtensionModel>();
		List<SubjectAndExtensionModel> extensions = new ArrayList<SubjectAndExtensionModel>();
		for (SubjectAndExtensionModel sem : subjectAndExtensionModelList) {
			if (sem.getType() == 1) {
				subjects.add(sem);
			} else {
				extensions.add(sem);
			}
		}
		String subject = buildSubject(subjects, paraMap);

		KeyPair keyPair = KeyUtil.generateKeyPair(keyAlgo);// 产生密钥对
		byte[] csr = CsrUtil.generateCSR(new X500Name(subject), keyPair).getEncoded();

		CertificateModel certificateModel = null;

		// Same issuing branch as in issue: UniRA for mode 3, local issuing with the template's
		// validity, key usage and extensions otherwise.
		if (cm.getIssueMode() == 3) {
			List<SubjectAndExtensionModel> subjectsUser = buildSubjectList(subjects, paraMap);
			Gson gson = new GsonBuilder().disableHtmlEscaping().create();// 不转义HTML字符
			UniRAModel uniRAModel = gson.fromJson(cm.getParameter(), UniRAModel.class);// 工具类实现解析json字符串
			certificateModel = issueAndSignService.issueUniraCertificate(1, app.getID(), cm.getID(), csr, subjectsUser, keyPair.getPrivate(), uniRAModel.getServiceUrl(), uniRAModel.getIdentityCertificate(), uniRAModel.getIdentityPrivateKey(), uniRAModel.getTemplateID());
		} else {
			List<Extension> extension = buildExtension(extensions, paraMap);
			ContentSigner contentSigner = issueAndSignService.buildContentSigner(cm);
			certificateModel = issueAndSignService.issueCertificate(1, app.getID(), cm.getID(), csr, extension, validity, keyUsage, keyPair.getPrivate(), issuerCertificate, contentSigner);
		}
		logService.logCertificateOperation("签发证书", "成功", getCN(certificateModel.getSubject()), certificateModel.getID(), app.getID(), af.getRemoteAddress());

		String b64Certificate = certificateModel.getCertificate();
		logger.debug("begin to sign data.");
		// The signature is made with the private key of the certificate just issued, so it
		// verifies against the returned certificate. The key itself is never returned by this
		// method. An RSA key signs a data_type 1 hash as the SHA-1 digest of the data, without hashing it again.
		byte[] signature = isHashData && "RSA".equalsIgnoreCase(keyAlgo) ? KeyUtil.RSASignHash(keyPair.getPrivate(), tobeSignedBinary) : issueAndSignService.sign(tobeSignedBinary, keyPair.getPrivate());
		logger.debug("response certificate  =" + b64Certificate + ".");
		logger.debug("response signature  =" + Base64.encodeBase64String(signature) + ".");
		logger.debug("sign data successfully.");
		resultMap.put("certificate", b64Certificate);
		resultMap.put("signature", Base64.encodeBase64String(signature));

		// The signing log entry stores the caller's data string as given, before decoding, along
		// with the new certificate's ID.
		logService.logCertificateOperation("数字签名", "成功", tobeSignedData, -127, certificateModel.getID(), af.getRemoteAddress());
		// Only the local reference is dropped; the key objects themselves are not overwritten.
		keyPair = null;
		return resultMap;
	}

	/**
	 * 将证书和密钥结合生产pkcs12格式数字证书
	 */
	private String combinePKCS12Certificate(String b64Certificate, PrivateKey privateKey, String password) throws CertificateIssueException {
		// Stays null on the SM2 path, so the finally block closes a stream only when the KeyStore
		// path created one.
		ByteArrayOutputStream outputStream = null;
		byte[] pkcs12Binary = null;
		// The same characters protect both the key entry and the store, so a null password yields
		// a bundle opened with an empty password.
		char[] pin = (password == null) ? "".toCharArray() : password.toCharArray();

		try {
			X509Certificate x509Certificate = CertificateConverter.fromBase64(b64Certificate);
			// SM2 public keys are packed by SM2PfxBuilder; every other algorithm goes through a
			// Bouncy Castle PKCS12 KeyStore.
			if ("SM2".equals(x509Certificate.getPublicKey().getAlgorithm())) {
				pkcs12Binary = new SM2PfxBuilder().buildSM2Pfx(x509Certificate, privateKey, pin);
			} else {
				outputStream = new ByteArrayOutputStream();
				// The chain holds only the issued certificate; the issuer certificate is not added
				// to the bundle.
				Certificate[] chain = new Certificate[1];
				chain[0] = x509Certificate;
				// 加入bc库
				Security.addProvider(new BouncyCastleProvider());
				KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");

				// Loading with null input initialises an empty keystore; setKeyEntry on an
				// unloaded KeyStore would throw KeyStoreException.
				keyStore.load(null, null);
				// Every bundle uses the fixed entry name "alias", so a client must open the key
				// under that name.
				keyStore.setKeyEntry("alias", privateKey, pin, chain);

				keyStore.store(outputStream, pin);
				pkcs12Binary = outputStream.toByteArray();
			}
			// Base64 output is plain ASCII, so decoding it with the platform default charset gives
			// the same string.
			String base64PKCS12 = new String(Base64.encodeBase64(pkcs12Binary));
			logger.debug("[APIService-combinePKCS12Certificate] pkcs12 built");
			return base64PKCS12;
		} catch (Exception e) {
			logger.error("[APIService-combinePKCS12Certificate] exception:" + e.getMessage(), e);
			throw new CertificateIssueException("制作数字证书失败，原因：" + e.getMessage());
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					logger.error("[APIService-combinePKCS12Certificate] exception:" + e.getMessage(), e);
				}
			}
		}

	}
}
