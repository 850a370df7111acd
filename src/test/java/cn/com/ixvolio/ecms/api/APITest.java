package cn.com.ixvolio.ecms.api;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.com.ixvolio.ecms.WebTestBase;
import cn.com.ixvolio.ecms.exception.AppServiceException;
import cn.com.ixvolio.ecms.exception.CATemplateException;
import cn.com.ixvolio.ecms.exception.api.InvalidAPIRequestException;
import cn.com.ixvolio.ecms.exception.api.InvalidAPIRequestParameterException;
import cn.com.ixvolio.ecms.mybatis.mapper.AppMapper;
import cn.com.ixvolio.ecms.mybatis.mapper.CertificateMapper;
import cn.com.ixvolio.ecms.mybatis.model.AppModel;
import cn.com.ixvolio.ecms.mybatis.model.TemplateModel;
import cn.com.ixvolio.ecms.service.APIService;
import cn.com.ixvolio.ecms.service.AppService;
import cn.com.ixvolio.ecms.service.CAService;
import cn.com.ixvolio.ecms.service.LocalCAService;
import cn.com.ixvolio.ecms.service.TemplateService;
import cn.com.ixvolio.ecms.service.ValidateClientService;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.form.AppForm;
import cn.com.ixvolio.ecms.web.form.AppParameterForm;
import cn.com.ixvolio.ecms.web.form.CAForm;
import cn.com.ixvolio.ecms.web.form.TemplateForm;
import cn.com.ixvolio.ecms.web.form.localca.PKCS10Form;
import cn.com.ixvolio.ecms.web.vo.LocalCAVO;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.codec.digest.DigestUtils;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The API behind the licence check, called as the aspect and APIController call it,
 * with a request signed as a client signs it.
 */
public class APITest extends WebTestBase {
	private static final String EXT = "1.2.3.4.5";
	/** template ID -> certificate of the CA that issues for it */
	private static final Map<Integer, X509Certificate> CA = new HashMap<Integer, X509Certificate>();
	private static final Map<Integer, X509Certificate> CA_BY_ID = new HashMap<Integer, X509Certificate>();
	private static Integer rsaTemplate, sm2Template, uniraTemplate;
	private static KeyPair root;

	@Autowired
	private ValidateClientService validateClientService;
	@Autowired
	private APIService apiService;
	@Autowired
	private LocalCAService localCAService;
	@Autowired
	private CAService caService;
	@Autowired
	private TemplateService templateService;
	@Autowired
	private AppService appService;
	@Autowired
	private AppMapper appMapper;
	@Autowired
	private CertificateMapper certificateMapper;

	@Before
	public void setUpCAs() throws Exception {
		if (rsaTemplate != null) {
			return;
		}
		Security.addProvider(new BouncyCastleProvider());
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(2048);
		root = kpg.generateKeyPair();
		rsaTemplate = template(localCA("RSA/2048", "sha256"), "RSA");
		sm2Template = template(localCA("SM2/256", "SM3"), "SM2");
		CAForm cf = new CAForm();
		cf.setIssueMode(3);
		cf.setAliasName(unique("unira"));
		cf.setCertificate(new String(Files.readAllBytes(Paths.get(System.getProperty("standin.dir"), "ca.cer"))).trim());
		cf.setUniraUrl(System.getProperty("standin.url"));
		cf.setUniraIdentityCertificate("identity");
		cf.setUniraIdentityPrivateKey("key");
		cf.setUniraTemplateID("ra1");
		cf.setDigestAlgorithm("SM3");
		uniraTemplate = template(addCA(cf), "SM2");
	}

	@Test
	public void issueGivesCertificateAndPkcs12() throws Exception {
		for (int t : new int[] { rsaTemplate, sm2Template }) {
			AppModel app = app(t, 10);
			int issued = certificateMapper.countIssuedCertificates();
			String cn = unique("holder");
			Map<String, Object> resp = call("issue", signed(app, "pin", "p1n", "subject_2.5.4.3", cn, "extension_" + EXT, "ext-req", "nonce", "7"));
			KeyStore p12 = KeyStore.getInstance("PKCS12", "BC");
			p12.load(new ByteArrayInputStream(Base64.decode((String) resp.get("certificate"))), "p1n".toCharArray());
			String alias = p12.aliases().nextElement();
			X509Certificate cert = (X509Certificate) p12.getCertificate(alias);
			cert.verify(CA.get(t).getPublicKey(), "BC");
			assertEquals(new X500Name("CN=" + cn + ",O=ApiOrg"), X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()));
			assertEquals("ext-req", new String(((ASN1OctetString) JcaX509ExtensionUtils.parseExtensionValue(cert.getExtensionValue(EXT))).getOctets(), StandardCharsets.UTF_8));
			assertTrue(cert.getKeyUsage()[0]);
			String algo = t == rsaTemplate ? "SHA256withRSA" : "SM3withSM2";
			Signature signer = Signature.getInstance(algo, "BC");
			signer.initSign((PrivateKey) p12.getKey(alias, "p1n".toCharArray()));
			signer.update(new byte[] { 1 });
			assertTrue(verifies(algo, cert, new byte[] { 1 }, signer.sign()));
			// what the aspect compares with the licence's allocated number, and what the quota counts
			assertTrue(certificateMapper.countIssuedCertificates() > issued);
			assertEquals(1, usedQuantity(app));
		}
	}

	@Test
	public void issueAndSignGivesCertificateAndSignature() throws Exception {
		AppModel app = app(uniraTemplate, 10);
		String cn = unique("signer");
		Map<String, Object> resp = call("issue_and_sign", signed(app, "data", "hello 数据", "data_type", "0", "subject_2.5.4.3", cn));
		X509Certificate cert = x509((String) resp.get("certificate"));
		cert.verify(CA.get(uniraTemplate).getPublicKey(), "BC");
		assertTrue(cert.getSubjectX500Principal().getName().contains("CN=" + cn));
		assertTrue(verifies("SM3withSM2", cert, "hello 数据".getBytes(StandardCharsets.UTF_8), Base64.decode((String) resp.get("signature"))));

		// data_type 2: the base64 text is decoded before signing
		app = app(rsaTemplate, 10);
		byte[] raw = { 0, 1, 2, (byte) 0xff };
		resp = call("issue_and_sign", signed(app, "data", Base64.toBase64String(raw), "data_type", "2"));
		cert = x509((String) resp.get("certificate"));
		cert.verify(CA.get(rsaTemplate).getPublicKey(), "BC");
		assertTrue(verifies("SHA1withRSA", cert, raw, Base64.decode((String) resp.get("signature"))));
		assertEquals(1, usedQuantity(app));
		assertEquals(2048, ((RSAPublicKey) cert.getPublicKey()).getModulus().bitLength());

		// data_type 1: an RSA key signs the SHA-1 hash as the digest of the data
		resp = call("issue_and_sign", signed(app, "data", Base64.toBase64String(DigestUtils.sha1(raw)), "data_type", "1"));
		assertTrue(verifies("SHA1withRSA", x509((String) resp.get("certificate")), raw, Base64.decode((String) resp.get("signature"))));
	}

	@Test
	public void apiIsRefusedWithoutLicence() throws Exception {
		AppModel app = app(rsaTemplate, 10);
		MockHttpServletRequestBuilder post = post("/api/v1/method/issue");
		for (Map.Entry<String, String> e : signed(app, "nonce", "1").entrySet()) {
			post.param(e.getKey(), e.getValue());
		}
		try {
			mvc.perform(post);
			fail("issued without a licence");
		} catch (Exception e) {
			Throwable t = e;
			while (!(t instanceof AppServiceException) && t.getCause() != null) {
				t = t.getCause();
			}
			assertTrue(t.getMessage().contains("系统授权许可无效"));
		}
		assertEquals(0, usedQuantity(app));
	}

	@Test
	public void clientSignatureQuotaAndStatusAreChecked() throws Exception {
		AppModel app = app(rsaTemplate, 1);
		Map<String, String> p = signed(app, "nonce", "1");
		p.put("nonce", "2");
		refused(p, InvalidAPIRequestException.class, "签名验证失败");
		p = signed(app, "nonce", "1");
		p.put("signature", DigestUtils.sha256Hex("other" + "nonce1"));
		refused(p, InvalidAPIRequestException.class, "签名验证失败");
		p = signed(app, "nonce", "1");
		p.put("app_key", unique("nokey"));
		refused(p, InvalidAPIRequestException.class, "应用不存在");
		// a pdf parameter is signed like any other
		p = signed(app, "pdf", "JVBERi0x");
		validateClientService.validateClientRequest(request(p).getParameterMap());
		p.put("pdf", "JVBERi0y");
		refused(p, InvalidAPIRequestException.class, "签名验证失败");

		Map<String, Object> ctx = validateClientService.validateClientRequest(request(signed(app, "nonce", "1")).getParameterMap());
		assertEquals(rsaTemplate, ((TemplateModel) ctx.get("template")).getID());
		assertEquals(app.getID(), ((AppModel) ctx.get("app")).getID());
		call("issue", signed(app, "nonce", "3"));
		refused(signed(app, "nonce", "4"), AppServiceException.class, "已超限额");

		ActionForm freeze = new ActionForm();
		freeze.setID(app.getID());
		freeze.setAction("freeze");
		appService.processApp(freeze);
		refused(signed(app, "nonce", "5"), InvalidAPIRequestException.class, "应用不存在");

		refused(signed(app(rsaTemplate, null), "nonce", "6"), AppServiceException.class, "应用参数未设置");
	}

	@Test
	public void refusedRequestsIssueNothing() throws Exception {
		AppModel app = app(rsaTemplate, 10);
		Map<String, Object> ctx = validateClientService.validateClientRequest(request(signed(app)).getParameterMap());
		((TemplateModel) ctx.get("template")).setPrivateKeyExportable("no");
		try {
			apiService.issue(new ActionForm(), request(signed(app)).getParameterMap(), ctx);
			fail("private key exported against the template");
		} catch (CATemplateException e) {
			assertTrue(e.getMessage().contains("私钥不可导出"));
		}
		for (String[] kv : new String[][] { { "data_type", "0" }, { "data", "x" } }) {
			try {
				apiService.issueAndSign(new ActionForm(), request(signed(app, kv)).getParameterMap(), ctx);
				fail("signed without " + kv[0]);
			} catch (InvalidAPIRequestParameterException e) {
				assertTrue(e.getMessage().contains("不能为空"));
			}
		}
		assertEquals(0, usedQuantity(app));
	}

	private void refused(Map<String, String> p, Class<? extends Exception> type, String message) {
		try {
			validateClientService.validateClientRequest(request(p).getParameterMap());
			fail("accepted: " + p);
		} catch (Exception e) {
			assertEquals(type, e.getClass());
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	/** What the aspect and APIController do once the licence check has passed. */
	private Map<String, Object> call(String action, Map<String, String> p) throws Exception {
		MockHttpServletRequest r = request(p);
		Map<String, Object> ctx = validateClientService.validateClientRequest(r.getParameterMap());
		r.setAttribute("APP_AND_TEMPLATE_MAP", ctx);
		ActionForm af = new ActionForm();
		af.setRemoteAddress(r.getRemoteAddr());
		return "issue".equals(action) ? apiService.issue(af, r.getParameterMap(), ctx) : apiService.issueAndSign(af, r.getParameterMap(), ctx);
	}

	/** The parameters with app_key and the client's signature: sha256Hex(secret + sorted key value pairs). */
	private static Map<String, String> signed(AppModel app, String... kv) {
		Map<String, String> p = new TreeMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			p.put(kv[i], kv[i + 1]);
		}
		StringBuilder text = new StringBuilder(app.getAppSecret());
		for (Map.Entry<String, String> e : p.entrySet()) {
			text.append(e.getKey()).append(e.getValue());
		}
		p.put("app_key", app.getAppKey());
		p.put("signature", DigestUtils.sha256Hex(text.toString()));
		return p;
	}

	private static MockHttpServletRequest request(Map<String, String> p) {
		MockHttpServletRequest r = new MockHttpServletRequest("POST", "/api/v1/method/issue");
		r.addParameters(p);
		return r;
	}

	private static X509Certificate x509(String b64) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509", "BC").generateCertificate(new ByteArrayInputStream(Base64.decode(b64)));
	}

	private static boolean verifies(String algo, X509Certificate cert, byte[] data, byte[] signature) throws Exception {
		Signature verifier = Signature.getInstance(algo, "BC");
		verifier.initVerify(cert.getPublicKey());
		verifier.update(data);
		return verifier.verify(signature);
	}

	private static DataTableCriterias search(String keyWord) {
		DataTableCriterias dtc = new DataTableCriterias();
		dtc.setLength(10);
		dtc.getSearch().put(DataTableCriterias.SearchCriterias.value, keyWord);
		return dtc;
	}

	/** A local CA key pair and PKCS#10, a certificate for it from a test root, imported, and a mode 2 CA over it. */
	private int localCA(String algorithm, String digest) throws Exception {
		String cn = unique("lca");
		PKCS10Form pf = new PKCS10Form();
		pf.setAlgorithm(algorithm);
		pf.setCn(cn);
		pf.setCreateBy(1);
		localCAService.createPkcs10(pf);
		LocalCAVO row = localCAService.selectAllLocalCAPkcs10(search(cn)).get(0);
		PKCS10CertificationRequest csr = new PKCS10CertificationRequest(Base64.decode(row.getPkcs10()));
		long now = System.currentTimeMillis();
		X509v3CertificateBuilder builder = new X509v3CertificateBuilder(new X500Name("CN=API Test Root"), BigInteger.valueOf(now),
				new Date(now - 60000), new Date(now + 86400000L), csr.getSubject(), csr.getSubjectPublicKeyInfo());
		builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		String b64 = Base64.toBase64String(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(root.getPrivate())).getEncoded());
		CAForm cf = new CAForm();
		cf.setCertificate(b64);
		localCAService.importLocalCACertificate(cf);
		cf.setIssueMode(2);
		cf.setAliasName(cn);
		cf.setDigestAlgorithm(digest);
		cf.setLocalCACertificateId(row.getID() + "@" + b64);
		return addCA(cf);
	}

	private int addCA(CAForm cf) throws Exception {
		cf.setCreateBy(1);
		caService.addNewCA(cf);
		int id = caService.selectAllCA(search(cf.getAliasName())).get(0).getID();
		CA_BY_ID.put(id, x509(cf.getCertificate()));
		return id;
	}

	/** A template of the CA: subject CN (from the request) and O=ApiOrg, one extension, digital signature. */
	private int template(int caID, String keyAlgo) throws Exception {
		TemplateForm tf = new TemplateForm();
		tf.setName(unique("tpl"));
		tf.setKeyAlgo(keyAlgo);
		tf.setCaID(caID);
		tf.setValidity(60);
		tf.setPrivateKeyExportable("yes");
		tf.setKeyUsage(new Integer[] { KeyUsage.digitalSignature });
		tf.setCreateBy(1);
		tf.setSubject_name(new String[] { "通用名称", "组织" });
		tf.setSubject_sname(new String[] { "CN", "O" });
		tf.setSubject_oid(new String[] { "2.5.4.3", "2.5.4.10" });
		tf.setSubject_value(new String[] { "default", "ApiOrg" });
		tf.setExtension_name(new String[] { "测试" });
		tf.setExtension_sname(new String[] { "T" });
		tf.setExtension_oid(new String[] { EXT });
		tf.setExtension_value(new String[] { "ext-default" });
		templateService.addNewTemplate(tf);
		int id = templateService.selectAllTemplate(search(tf.getName())).get(0).getID();
		CA.put(id, CA_BY_ID.get(caID));
		return id;
	}

	/** An app of a new owner, approved with the template, with the quota total (no parameters when null). */
	private AppModel app(int templateID, Integer total) throws Exception {
		int owner = 100000000 + (int) Math.abs(System.nanoTime() % 1000000000);
		AppForm af = new AppForm();
		af.setName(unique("app"));
		af.setCreateBy(owner);
		appService.addApp(af);
		Map<String, Object> q = new HashMap<String, Object>();
		q.put("userID", owner);
		int id = appMapper.selectAppByIDAndUserID(q).getID();
		ActionForm approve = new ActionForm();
		approve.setID(id);
		approve.setAction("approve");
		approve.setTemplateID(templateID);
		appService.processApp(approve);
		if (total != null) {
			AppParameterForm apf = new AppParameterForm();
			apf.setAppID(id);
			apf.setTotalQuantity(total);
			apf.setRateLimit(100);
			appService.updateAppParameter(apf);
		}
		return appMapper.selectAppBrief(id);
	}

	private int usedQuantity(AppModel app) {
		Map<String, Object> q = new HashMap<String, Object>();
		q.put("userID", app.getUserID());
		return appMapper.selectAppByIDAndUserID(q).getParameter().getUsedQuantity();
	}
}
