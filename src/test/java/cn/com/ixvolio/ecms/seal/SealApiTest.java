/*
 * Exercises the seal apply, sign and verify services end to end against one shared app, and also
 * checks form validation and the HTTP endpoint. setUpApp builds that app once: a CA, a template, a
 * seal-server certificate with the PNG stamp bound to it, and an approved app. It keeps the IDs
 * and app credentials in static fields that every test reads. Each service call follows the same
 * path: params signs the request parameters with the app secret, client validates them into the
 * app/template map the services take, and bind plus validateParameters fills and checks the form.
 * Tests that change app parameters or seal settings restore them in finally blocks, so later tests
 * see the default certificate with seal enabled.
 */
package cn.com.ixvolio.ecms.seal;

import static cn.com.ixvolio.ecms.seal.SealData.*;
import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.com.ixvolio.ecms.WebTestBase;
import cn.com.ixvolio.ecms.exception.BadFormParameterException;
import cn.com.ixvolio.ecms.exception.SealServiceException;
import cn.com.ixvolio.ecms.exception.SealVerifyException;
import cn.com.ixvolio.ecms.mybatis.mapper.AppMapper;
import cn.com.ixvolio.ecms.mybatis.mapper.CertificateMapper;
import cn.com.ixvolio.ecms.mybatis.mapper.CertificateUserMapper;
import cn.com.ixvolio.ecms.mybatis.mapper.SealRuleMapper;
import cn.com.ixvolio.ecms.mybatis.model.AppModel;
import cn.com.ixvolio.ecms.mybatis.model.seal.CertificateUserModel;
import cn.com.ixvolio.ecms.service.AppService;
import cn.com.ixvolio.ecms.service.CAService;
import cn.com.ixvolio.ecms.service.SealServerCertificateService;
import cn.com.ixvolio.ecms.service.SystemSettingService;
import cn.com.ixvolio.ecms.service.TemplateService;
import cn.com.ixvolio.ecms.service.ValidateClientService;
import cn.com.ixvolio.ecms.service.seal.SealApplyAndSignService;
import cn.com.ixvolio.ecms.service.seal.SealVerifyService;
import cn.com.ixvolio.ecms.web.datatable.DataTableCriterias;
import cn.com.ixvolio.ecms.web.form.*;
import cn.com.ixvolio.ecms.web.form.client.ApplyUserStampForm;
import cn.com.ixvolio.ecms.web.form.client.EnterpriseStampForm;
import cn.com.ixvolio.ecms.web.form.client.UserStampForm;
import cn.com.ixvolio.ecms.web.form.client.seal.HandwritingUser;
import cn.com.ixvolio.ecms.web.form.client.seal.Rule;
import cn.com.ixvolio.ecms.web.vo.SealParametersVO;
import cn.com.ixvolio.util.CipherUtils;

import com.google.gson.Gson;

import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.*;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.web.bind.ServletRequestDataBinder;

/** seal/apply, seal/sign and seal/verify, behind the licence check. */
public class SealApiTest extends WebTestBase {

	@Autowired CAService caService;
	@Autowired TemplateService templateService;
	@Autowired AppService appService;
	@Autowired AppMapper appMapper;
	@Autowired SealServerCertificateService sscService;
	@Autowired SystemSettingService settingService;
	@Autowired ValidateClientService validateClientService;
	@Autowired SealApplyAndSignService sealService;
	@Autowired SealVerifyService verifyService;
	@Autowired CertificateUserMapper userMapper;
	@Autowired SealRuleMapper ruleMapper;
	@Autowired CertificateMapper certificateMapper;

	/**
	 * Static, because JUnit makes a new instance for each test; a non-null appID marks the shared
	 * setup as done.
	 */
	static Integer appID, sealID;
	/**
	 * png is the base64 stamp image: it is bound to every seal certificate and sent as
	 * enterpriseStamp in form and endpoint checks.
	 */
	static String appKey, appSecret, png;

	/** An approved app whose template issues through a PCS CA, with seal on and a PCS seal-server certificate. */
	@Before
	public void setUpApp() throws Exception {
		// appID is assigned only at the very end, so a setup that throws partway is run again in
		// full by the next test.
		if (appID != null) {
			return;
		}
		String name = unique("tseal");
		KeyPair caKey = rsa();
		X509Certificate caCert = cert(caKey, name + " CA");
		CAForm ca = new CAForm();
		ca.setIssueMode(1);
		ca.setAliasName(name);
		ca.setCertificate(b64(caCert.getEncoded()));
		// Issue mode 1 takes the CA key from the PCS service at this URL, under the key ID that
		// pcsKey writes and the shared PIN.
		ca.setPcsUrl(System.getProperty("standin.url"));
		ca.setPcsKeyID(pcsKey(caKey, caCert, name + "ca"));
		ca.setPcsKeyPin(PIN);
		ca.setDigestAlgorithm("sha256");
		caService.addNewCA(ca);
		TemplateForm t = new TemplateForm();
		t.setName(name);
		t.setKeyAlgo("RSA");
		// search returns at most 10 rows and the first is taken, so the unique name must select
		// the CA just added.
		t.setCaID(caService.selectAllCA(search(name)).get(0).getID());
		t.setKeyUsage(new Integer[] { KeyUsage.digitalSignature, KeyUsage.nonRepudiation });
		t.setValidity(60 * 24 * 30);
		t.setSubject_name(new String[] { "CN", "O" });
		t.setSubject_sname(new String[] { "CN", "O" });
		t.setSubject_oid(new String[] { "2.5.4.3", "2.5.4.10" });
		// CN has no fixed value; applyReturnsCid checks that the issued subject holds the
		// applicant's name and idno joined by @.
		t.setSubject_value(new String[] { "", "TSEAL" });
		t.setExtension_name(new String[] { "phone" });
		t.setExtension_sname(new String[] { "phone" });
		t.setExtension_oid(new String[] { "1.2.156.10260.4.1.4" });
		t.setExtension_value(new String[] { "" });
		templateService.addNewTemplate(t);

		KeyPair sealKey = rsa();
		X509Certificate sealCert = cert(sealKey, name + " Seal");
		SealServerCertificateForm s = new SealServerCertificateForm();
		s.setSignMode(1);
		s.setCertificate(b64(sealCert.getEncoded()));
		s.setPcsUrl(System.getProperty("standin.url"));
		s.setPcsKeyID(pcsKey(sealKey, sealCert, name + "seal"));
		s.setPcsKeyPin(PIN);
		s.setDigestAlgorithm("sha256");
		// Must be set before addSeal, which binds png to the new certificate.
		png = png();
		sealID = addSeal(s, name);

		AppForm app = new AppForm();
		app.setName(name);
		app.setCreateBy(-1);
		appService.addApp(app);
		// The -1 passed here matches the createBy of -1 set above, so the lookup finds the app
		// just added.
		Integer id = appService.queryDeveloperAllApps(search(name), "all", -1).get(0).getID();
		ActionForm approve = new ActionForm();
		approve.setID(id);
		approve.setAction("approve");
		approve.setTemplateID(templateService.selectAllTemplate(search(name)).get(0).getID());
		appService.processApp(approve);
		// Enables seal for the app and points it at the PCS-backed seal certificate; tests that
		// switch it restore it with this same call.
		setSealCertificate(id, sealID);
		AppModel am = appMapper.selectAppBrief(id);
		appKey = am.getAppKey();
		appSecret = am.getAppSecret();
		appID = id;
	}

	@Test
	public void applyReturnsCid() throws Exception {
		String cid = apply("Sign");
		CertificateUserModel user = userMapper.selectUserWithRule(cid);
		// Status 1 after apply; a successful sign moves it to 2, as the challengeCode test checks.
		assertEquals(1, (int) user.getStatus());
		assertEquals(1, (int) user.getStampType());
		assertNotNull(user.getStamp());
		assertEquals("kw", ruleMapper.selectRule(user.getID()).getLocationMode());
		String subject = certificateMapper.selectCertificateWithPrivateKeyById(user.getCertificateId()).getSubject();
		assertTrue(subject, subject.contains("Zhang@110101"));
	}

	/** challengeCode seal, then the server seal with a TSA time stamp; the cid is accepted once. */
	@Test
	public void challengeCodeSealWithTimeStamp() throws Exception {
		// Saved so the finally block can restore it; null means no parameters were stored, and TSA
		// and OCSP are then both cleared.
		SealParametersVO old = settingService.selectSealParameters();
		setTsa(System.getProperty("standin.url") + "/tsa", null);
		try {
			String cid = apply("Sign");
			// The user's stamp follows the keyword given at apply, while posx and posy place the
			// server stamp.
			Map<String, String> resp = sign("challengeCode", "cid", cid, "locationmode", "pos", "posx", "300", "posy", "200");
			assertEquals(cid, resp.get("cid"));
			assertEquals(2, (int) userMapper.selectUserWithRule(cid).getStatus());
			byte[] sealed = Base64.getDecoder().decode(resp.get("sealedPdf"));
			try (PDDocument doc = PDDocument.load(sealed)) {
				List<PDSignatureField> fields = doc.getSignatureFields();
				// One field for the user's stamp and one for the server stamp. The PDF text "Sign"
				// starts at x 250, hence 250 for the first field.
				assertEquals(2, fields.size());
				// the user stamp stands at the keyword, the server stamp at posx
				assertEquals(250, fields.get(0).getWidgets().get(0).getRectangle().getLowerLeftX(), 1);
				assertEquals(300, fields.get(1).getWidgets().get(0).getRectangle().getLowerLeftX(), 1);
				for (PDSignatureField f : fields) {
					// Reads the first signer of each field's CMS signature, taken from the byte
					// ranges of the sealed file.
					SignerInformation si = new CMSSignedData(f.getSignature().getContents(sealed)).getSignerInfos().getSigners().iterator().next();
					assertNotNull(si.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken));
				}
			}
			// verifyPdf reports failure by throwing, so returning normally is the pass.
			verifyService.verifyPdf(resp.get("sealedPdf"), client(params()));
			// The same cid is refused once it has been used to seal (status 2).
			String again = assertThrows(SealServiceException.class, () -> sign("challengeCode", "cid", cid, "locationmode", "pos", "posx", "300")).getMessage();
			assertTrue(again, again.contains("请勿重复操作"));
		} finally {
			setTsa(old == null ? null : old.getTsaUrl(), old == null ? null : old.getOcspUrl());
		}
	}

	/** HandWriting and server pass validation and seal; an unknown type is refused with its message. */
	@Test
	public void sealTypes() throws Exception {
		HandwritingUser hu = new HandwritingUser();
		hu.setName("Li");
		hu.setIdno("220202");
		hu.setPhone("13900000000");
		hu.setHandwritingStamp(png);
		Rule rule = new Rule("kw");
		rule.setKeyword("nowhere");
		hu.setRule(rule);
		// A handWriting stamp is the HandwritingUser JSON, encrypted with the app key and secret.
		String stamp = new CipherUtils(appKey, appSecret).encrypt(new Gson().toJson(hu));
		// The request's keyword "Sign" is in the PDF at x 250, yet the user's stamp lands at 100,
		// so the rule inside the stamp ("nowhere") decides its place.
		Map<String, String> resp = sign("handWriting", "stamp", stamp, "locationmode", "kw", "keyword", "Sign");
		CertificateUserModel user = userMapper.selectUserWithRule(resp.get("cid"));
		assertEquals(2, (int) user.getStampType());
		assertEquals(2, (int) user.getStatus());
		try (PDDocument doc = PDDocument.load(Base64.getDecoder().decode(resp.get("sealedPdf")))) {
			assertEquals(2, doc.getSignatureFields().size());
			// a keyword not in the PDF puts the stamp at the default x 100
			assertEquals(100, doc.getSignatureFields().get(0).getWidgets().get(0).getRectangle().getLowerLeftX(), 1);
		}
		// posx 5000 lies beyond the default PDFBox page width of 612 points; the assertion below
		// shows the stamp falls back to x 100.
		resp = sign("server", "locationmode", "pos", "posx", "5000", "posy", "200");
		// A server seal has no applicant, so cid comes back empty.
		assertEquals("", resp.get("cid"));
		try (PDDocument doc = PDDocument.load(Base64.getDecoder().decode(resp.get("sealedPdf")))) {
			assertEquals(1, doc.getSignatureFields().size());
			assertEquals(100, doc.getSignatureFields().get(0).getWidgets().get(0).getRectangle().getLowerLeftX(), 1);
		}
		assertRefused(form(new UserStampForm(), "type", "seal", "enterpriseStamp", png, "locationmode", "pos", "posx", "1"), "非法的签章类型：seal");
	}

	@Test
	public void sealFormRules() throws Exception {
		// The base form has a valid type and stamp, so each case below lacks only the one thing
		// its message names.
		String[] base = { "type", "server", "enterpriseStamp", png };
		assertRefused(form(new UserStampForm(), with(base, "locationmode", "kw")), "关键字不能为空！");
		assertRefused(form(new UserStampForm(), with(base, "locationmode", "pos")), "定位坐标不能为空！");
		// The location mode is case-sensitive: "kw" passes but "KW" is refused.
		assertRefused(form(new UserStampForm(), with(base, "locationmode", "KW", "keyword", "x")), "非法的定位类型：KW");
		// Passes with posy alone, and 0 counts as given, whereas pos with neither coordinate is
		// refused above.
		form(new UserStampForm(), with(base, "locationmode", "pos", "posy", "0")).validateParameters();
		assertRefused(form(new UserStampForm(), "type", "handWriting", "enterpriseStamp", png), "参数stamp不能为空！");
		assertRefused(form(new UserStampForm(), "type", "challengeCode", "enterpriseStamp", png), "参数cid不能为空！");
		// usePresetStamp "no" makes enterpriseStamp required.
		assertRefused(form(new UserStampForm(), "type", "server", "usePresetStamp", "no"), "参数enterpriseStamp不能为空！");
		// idtype 1 passes, as the next case gets as far as the location check.
		assertRefused(form(new ApplyUserStampForm(), "name", "A", "idno", "1", "idtype", "2"), "证件类型错误：2");
		assertRefused(form(new ApplyUserStampForm(), "name", "A", "idno", "1", "idtype", "1", "locationmode", "kw"), "关键字不能为空！");
	}

	/** Every signature is verified; one byte changed inside a signed range is refused. */
	@Test
	public void verifyAndTamper() throws Exception {
		String once = sign("server", "locationmode", "kw", "keyword", "Sign").get("sealedPdf");
		// Seals the already sealed PDF again through pdfContent, adding a second signature; the
		// reason RRRR is a marker that the tamper step below looks for.
		String twice = sign("server", "pdfContent", once, "locationmode", "pos", "posx", "300", "posy", "400", "reason", "RRRR").get("sealedPdf");
		Map<String, Object> map = client(params());
		verifyService.verifyPdf(twice, map);
		byte[] pdf = Base64.getDecoder().decode(twice);
		pdf[new String(pdf, "ISO-8859-1").lastIndexOf("RRRR")] = 'S'; // signed by the second signature only
		assertRefused(map, pdf, "Signature2 签名未通过验证");
		pdf = Base64.getDecoder().decode(twice);
		pdf[10] ^= 1; // the binary comment on the second line, inside the first signed range of both
		assertRefused(map, pdf, "Signature1 签名未通过验证");
		// A PDF with no signatures fails with a SealServiceException, not the SealVerifyException
		// used for a bad signature.
		assertEquals("该PDF文件没有任何签章信息！", assertThrows(SealServiceException.class, () -> verifyService.verifyPdf(b64(pdf("Sign here")), map)).getMessage());
	}

	private void assertRefused(Map<String, Object> map, byte[] pdf, String message) {
		// Matches by substring, since the message only has to contain the signature name and the
		// refusal text.
		String m = assertThrows(SealVerifyException.class, () -> verifyService.verifyPdf(b64(pdf), map)).getMessage();
		assertTrue(m, m.contains(message));
	}

	/** A seal-server certificate of an SM2 key, given as certificate + key, seals with SM3withSM2. */
	@Test
	public void sm2ServerSeal() throws Exception {
		KeyPair kp = sm2();
		SealServerCertificateForm s = new SealServerCertificateForm();
		// Sign mode 2 takes the certificate with its private key instead of a PCS key ID.
		s.setSignMode(2);
		s.setCertificate(b64(cert(kp, "TSEAL SM2").getEncoded()));
		// getEncoded on a private key gives its PKCS#8 form.
		s.setPrivateKey(b64(kp.getPrivate().getEncoded()));
		s.setDigestAlgorithm("sm3");
		// Switches the shared app to the SM2 certificate; finally puts the PCS certificate back
		// for the other tests.
		setSealCertificate(appID, addSeal(s, unique("tsealsm2")));
		try {
			String sealed = sign("server", "locationmode", "pos", "posx", "300", "posy", "200").get("sealedPdf");
			verifyService.verifyPdf(sealed, client(params()));
			byte[] pdf = Base64.getDecoder().decode(sealed);
			try (PDDocument doc = PDDocument.load(pdf)) {
				SignerInformation si = new CMSSignedData(doc.getSignatureFields().get(0).getSignature().getContents(pdf)).getSignerInfos().getSigners().iterator().next();
				assertEquals("1.2.156.10197.1.401", si.getDigestAlgOID());
			}
		} finally {
			setSealCertificate(appID, sealID);
		}
	}

	/** With seal off in the app parameters, apply, sign and verify are refused. */
	@Test
	public void sealOffRefused() throws Exception {
		// Sealed while seal is still on, so the verify call below gets a valid PDF and fails only
		// because seal is off.
		String sealed = sign("server", "locationmode", "pos", "posx", "300").get("sealedPdf");
		// Keeps the same certificate and sets only enableSeal to 0.
		setSealCertificate(appID, sealID, 0);
		try {
			String off = "非法操作，该应用未启用签章功能！";
			assertEquals(off, assertThrows(SealServiceException.class, () -> apply("Sign")).getMessage());
			assertEquals(off, assertThrows(SealServiceException.class, () -> sign("server", "locationmode", "pos", "posx", "300")).getMessage());
			assertEquals(off, assertThrows(SealServiceException.class, () -> verifyService.verifyPdf(sealed, client(params()))).getMessage());
		} finally {
			setSealCertificate(appID, sealID);
		}
	}

	@Test
	public void apiRefusedWithoutLicence() throws Exception {
		MockHttpServletRequestBuilder b = post("/api/v1/seal/sign");
		// Copies the signed parameters onto the builder; each map value is a String[] and fits
		// param's varargs.
		params("type", "server", "locationmode", "pos", "posx", "1", "enterpriseStamp", png, "pdfContent", b64(pdf("Sign here"))).getParameterMap().forEach(b::param);
		Throwable t = assertThrows(Exception.class, () -> mvc.perform(b));
		// The refusal arrives wrapped in other exceptions, so the root cause carries the message.
		while (t.getCause() != null) {
			t = t.getCause();
		}
		assertEquals("系统授权许可无效或者已过期，请联系管理员", t.getMessage());
	}

	private String apply(String keyword) throws Exception {
		MockHttpServletRequest r = params("name", "Zhang", "idno", "110101", "idtype", "1", "phone", "13800000000",
				"locationmode", "kw", "keyword", keyword, "reason", "test", "location", "here");
		// client must run first: the services read the app/template map it returns.
		Map<String, Object> map = client(r);
		ApplyUserStampForm f = bind(new ApplyUserStampForm(), r);
		f.validateParameters();
		String cid = (String) sealService.applyCertificateSeal(f, map).get("cid");
		// A cid is 32 lowercase hex characters.
		assertTrue(cid, cid.matches("[0-9a-f]{32}"));
		return cid;
	}

	private Map<String, String> sign(String type, String... kv) throws Exception {
		// Defaults are a fresh one-page PDF and usePresetStamp yes, so no enterpriseStamp is
		// needed. kv comes after them, so a caller's pdfContent replaces the default.
		MockHttpServletRequest r = params(with(new String[] { "type", type, "pdfContent", b64(pdf("Sign here")), "usePresetStamp", "yes" }, kv));
		Map<String, Object> map = client(r);
		UserStampForm f = bind(new UserStampForm(), r);
		f.validateParameters();
		return sealService.signCertificateSeal(f, map);
	}

	/** A request with the parameters (a later value replaces an earlier one), signed as a client signs it: sha256(secret + sorted name+value pairs). */
	private MockHttpServletRequest params(String... kv) {
		MockHttpServletRequest r = new MockHttpServletRequest("POST", "/api/v1/seal");
		// TreeMap orders names by string order, so the hash does not depend on argument order, and
		// a repeated name keeps its last value.
		TreeMap<String, String> sorted = new TreeMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			sorted.put(kv[i], kv[i + 1]);
			// setParameter replaces any earlier value, matching what the TreeMap keeps.
			r.setParameter(kv[i], kv[i + 1]);
		}
		StringBuilder sb = new StringBuilder(appSecret);
		// For secret S and {type=server, posx=1} the hashed string is S + "posx1typeserver".
		sorted.forEach((k, v) -> sb.append(k).append(v));
		// app_key and signature are added after hashing, so they are not part of the signed
		// string.
		r.addParameter("app_key", appKey);
		r.addParameter("signature", DigestUtils.sha256Hex(sb.toString()));
		return r;
	}

	/** What the aspect does before the API handler runs. */
	private Map<String, Object> client(MockHttpServletRequest r) throws Exception {
		Map<String, Object> map = validateClientService.validateClientRequest(r.getParameterMap());
		// Stored on the request under the attribute name the handler reads.
		r.setAttribute("APP_AND_TEMPLATE_MAP", map);
		return map;
	}

	private static <T> T bind(T form, MockHttpServletRequest r) {
		// Sets each form property whose name matches a request parameter.
		new ServletRequestDataBinder(form).bind(r);
		return form;
	}

	private static <T extends EnterpriseStampForm> T form(T form, String... kv) {
		// No app_key or signature here: only the form's own validateParameters is tested.
		MockHttpServletRequest r = new MockHttpServletRequest();
		for (int i = 0; i < kv.length; i += 2) {
			r.addParameter(kv[i], kv[i + 1]);
		}
		return bind(form, r);
	}

	private static void assertRefused(EnterpriseStampForm f, String message) {
		// Needs the exact message, unlike the substring check used for verify refusals.
		assertEquals(message, assertThrows(BadFormParameterException.class, f::validateParameters).getMessage());
	}

	private static String[] with(String[] a, String... b) {
		// Joins the two arrays, e.g. {"a","1"} with "b","2" gives {"a","1","b","2"}.
		String[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** Adds the seal-server certificate, binds the stamp png to it and returns its ID. */
	private Integer addSeal(SealServerCertificateForm s, String alias) throws Exception {
		s.setAliasName(alias);
		sscService.addNewSealServerCertificate(s);
		AddStampForm stamp = new AddStampForm();
		// Adding does not return the ID, so it is found again through the unique alias.
		stamp.setID(sscService.selectAllSealServerCertificate(search(alias)).get(0).getID());
		sscService.bindStamp(stamp, png);
		return stamp.getID();
	}

	private void setSealCertificate(Integer app, Integer ssc) {
		setSealCertificate(app, ssc, 1);
	}

	private void setSealCertificate(Integer app, Integer ssc, int enableSeal) {
		AppParameterForm p = new AppParameterForm();
		p.setAppID(app);
		// Every call rewrites all these parameters, so the quota and rate limit stay the same
		// whichever certificate or switch is set.
		p.setTotalQuantity(1000);
		p.setRateLimit(100);
		p.setEnableSeal(enableSeal);
		p.setServerCertificateId(ssc);
		appService.updateAppParameter(p);
	}

	private void setTsa(String url, String ocsp) {
		SealParametersForm f = new SealParametersForm();
		f.setTsaUrl(url);
		f.setOcspUrl(ocsp);
		settingService.updateSealParameters(f);
	}

	private static DataTableCriterias search(String keyWord) {
		DataTableCriterias dtc = new DataTableCriterias();
		// Callers take get(0), so the keyword must be unique enough to put the new row first.
		dtc.setLength(10);
		dtc.getSearch().put(DataTableCriterias.SearchCriterias.value, keyWord);
		return dtc;
	}
}
