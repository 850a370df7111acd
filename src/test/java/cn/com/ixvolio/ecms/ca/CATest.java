/*
 * Tests the CA administration pages and certificate issuing under a super-admin session: CA
 * services in three issue modes, templates, the crypto engine setting, and the local CA's key
 * pair, CSR and certificate import. The BouncyCastle provider and an RSA root key pair are set up
 * once per class, and sign() uses that root as the outside signer of CA certificates. Issuing
 * skips the HTTP layer and calls APIService.issueAndSign with a template and an app of id 0. The
 * result is then checked against the CA key, the subject rules, the extensions, key usage and
 * validity. Modes 1 and 3 rely on services at STANDIN and on files under DIR.
 */
package cn.com.ixvolio.ecms.ca;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import cn.com.ixvolio.ecms.WebTestBase;
import cn.com.ixvolio.ecms.ca.ECMSCA;
import cn.com.ixvolio.ecms.ca.util.SerialNumberGenerator;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.mybatis.mapper.TemplateMapper;
import cn.com.ixvolio.ecms.mybatis.model.AppModel;
import cn.com.ixvolio.ecms.service.APIService;
import cn.com.ixvolio.ecms.service.CAService;
import cn.com.ixvolio.ecms.web.form.ActionForm;
import cn.com.ixvolio.ecms.web.vo.TemplateVO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * CA services, certificate templates, crypto engine, local CA; and the rules the API path rests on:
 * template subject / extension building, issuing in the three CA modes, local CA key / certificate matching.
 */
public class CATest extends WebTestBase {
	/**
	 * The base URL given to the CA forms as pcsUrl and uniraUrl.
	 */
	private static final String STANDIN = System.getProperty("standin.url", "http://127.0.0.1:18090");
	/**
	 * Holds ca.cer, and the pcs/ directory where the PKCS12 keystores for mode 1 are written.
	 */
	private static final File DIR = new File(System.getProperty("standin.dir", "target/standin"));
	private static final String CA_LIST = "/backend/ca/certificate/status/all";
	/**
	 * Created once per class and shared by every test through sign().
	 */
	private static KeyPair root;

	@Autowired
	private CAService caService;
	@Autowired
	private TemplateMapper templateMapper;
	@Autowired
	private APIService apiService;

	private MockHttpSession session;

	@BeforeClass
	public static void makeRoot() throws Exception {
		// The provider has to be registered before keyPair runs, because it and the certificate
		// and CSR code ask for "BC" by name.
		Security.addProvider(new BouncyCastleProvider());
		root = keyPair("RSA");
	}

	@Before
	public void login() throws Exception {
		// Used by the get and post overloads, which attach it to every request.
		session = adminSession(superAdmin());
	}

	/** CA service add (mode 3 here; modes 1 and 2 in the issuing tests), list, detail, update. */
	@Test
	public void caServices() throws Exception {
		mvc.perform(get("/backend/ca/certificate/add")).andExpect(view().name("backend/ca/certificate/add"));
		// A mode 3 service, with the certificate read from ca.cer and UniRA settings that the
		// detail page must show.
		int id = addCA("3", "sha256", "certificate", standinCA(), "uniraUrl", STANDIN, "uniraTemplateID", "ra1");
		assertTrue(caService.selectCA(id).getSubject().contains("Stand-in CA"));
		String page = mvc.perform(get("/backend/ca/certificate/" + id + "/detail")).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString();
		assertTrue(page, page.contains(STANDIN) && page.contains("ra1"));
		String alias = unique("renamed");
		// The update keeps the id but changes the alias and the UniRA template id, so the row
		// found by the new alias has the old id.
		mvc.perform(post("/backend/ca/certificate/" + id + "/update", "aliasName", alias, "issueMode", "3", "certificate",
				standinCA(), "uniraUrl", STANDIN, "uniraTemplateID", "ra2", "digestAlgorithm", "sha256"))
				.andExpect(redirectedUrl(CA_LIST));
		assertEquals(id, row(CA_LIST, alias).get("ID").getAsInt());
		assertEquals("ra2", caService.selectCA(id).getUniraTemplateID());
	}

	/** Template add with subject and extension fields, key usage and CA; list; detail. */
	@Test
	public void templates() throws Exception {
		int caID = addCA("3", "sha256", "certificate", standinCA(), "uniraUrl", STANDIN, "uniraTemplateID", "ra1");
		mvc.perform(get("/backend/ca/template/add")).andExpect(model().attributeExists("cas"));
		// CN has the default Bob, O has an empty default, and extension X has the default x.
		int id = addTemplate(caID, "RSA", "subject", "CN", "2.5.4.3", "Bob", "subject", "O", "2.5.4.10", "",
				"extension", "X", "1.2.3.4.5", "x");
		MvcResult r = mvc.perform(get("/backend/ca/template/" + id + "/detail")).andExpect(status().isOk()).andReturn();
		TemplateVO t = (TemplateVO) r.getModelAndView().getModel().get("template");
		// The posted key usages 128 and 64 are stored combined as 192 (128 | 64).
		// privateKeyExportable is not posted and reads "no".
		assertEquals(192, t.getKeyUsage().intValue());
		assertEquals("no", t.getPrivateKeyExportable());
		assertEquals(2, t.getSubjects().size());
		assertEquals("1.2.3.4.5", t.getExtensions().get(0).getOid());
		assertEquals(caID, templateMapper.selectTemplateByID(id).getCaService().getID().intValue());
		String page = r.getResponse().getContentAsString();
		assertTrue(page, page.contains("1.2.3.4.5") && page.contains(caService.selectCA(caID).getAliasName()));
	}

	/** The crypto engine setting is stored and shown again. */
	@Test
	public void cryptoEngine() throws Exception {
		// Each engine type is stored and then shown back in the model.
		for (String type : new String[] { "hardware", "file" }) {
			mvc.perform(post("/backend/ca/engine/setup", "engineType", type)).andExpect(redirectedUrl("/backend/ca/engine/setup"));
			mvc.perform(get("/backend/ca/engine/setup")).andExpect(model().attribute("engineType", type));
		}
	}

	/** Key pair + PKCS#10, request list, CSR download, certificate import, CA list, binding list. */
	@Test
	public void localCA() throws Exception {
		String cn = unique("lca");
		// The algorithm is sent as "RSA/2048". The CSR's signature is checked with its own public
		// key, and its subject ends in C=CN although the form posts only cn and o.
		int id = pkcs10("RSA/2048", cn);
		mvc.perform(get("/backend/ca/local/certificate/all/pkcs10")).andExpect(view().name("backend/ca/local/pkcs10_all"));
		PKCS10CertificationRequest csr = download(id);
		assertTrue(csr.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider("BC").build(csr.getSubjectPublicKeyInfo())));
		assertEquals("CN=" + cn + ",O=Org,C=CN", csr.getSubject().toString());
		// The certificate is signed by the test root and imported as Base64 DER. Here code 1 means
		// success. The certificate list row then has the CSR's id, so the import is attached to
		// that request.
		String cert = Base64.toBase64String(sign(csr.getSubject(), csr.getSubjectPublicKeyInfo()).getEncoded());
		Prompt p = importCert(cert);
		assertEquals(p.getMessage(), 1, p.getCode().intValue());
		assertEquals(id, row("/backend/ca/local/certificate/all/cert", cn).get("ID").getAsInt());
		// The binding JSON must have ret 0, and its ssc array must contain the imported
		// certificate's Base64 text.
		String json = mvc.perform(post("/backend/ca/local/certificate/binding")).andReturn().getResponse()
				.getContentAsString(StandardCharsets.UTF_8);
		JsonObject binding = JsonParser.parseString(json).getAsJsonObject();
		assertEquals(0, binding.get("ret").getAsInt());
		boolean listed = false;
		for (JsonElement ca : binding.getAsJsonArray("ssc")) {
			listed |= cert.equals(ca.getAsJsonObject().get("certificate").getAsString());
		}
		assertTrue(json, listed);
	}

	/** Import matches the certificate to a stored key: one for another key, or no certificate, is refused. */
	@Test
	public void importRefusesCertificateOfAnotherKey() throws Exception {
		String cn = unique("other");
		int id = pkcs10("RSA/1024", cn);
		PKCS10CertificationRequest csr = download(id);
		// The certificate has the CSR's subject but a new key, so no stored key matches it and the
		// import returns code 0.
		X509Certificate other = sign(csr.getSubject(), spki(keyPair("RSA")));
		Prompt p = importCert(Base64.toBase64String(other.getEncoded()));
		assertEquals(0, p.getCode().intValue());
		assertTrue(p.getMessage(), p.getMessage().contains("未发现匹配的密钥"));
		// Base64 that is not a certificate is refused with code 0 too. The CSR stays in the
		// request list.
		assertEquals(0, importCert("bm90IGEgY2VydGlmaWNhdGU=").getCode().intValue());
		assertEquals(id, row("/backend/ca/local/certificate/all/pkcs10", cn).get("ID").getAsInt());
	}

	/**
	 * Mode 1: the CA key sits in the PCS stand-in. The subject takes request values over template defaults and
	 * leaves out empty fields; extensions carry the request or default text; key usage and validity follow the
	 * template. A wrong PCS pin makes issuing fail.
	 */
	@Test
	public void pcsModeIssuesFromTemplate() throws Exception {
		// The CA key pair and its self-signed certificate go into a PKCS12 file named after keyID
		// under DIR/pcs, protected by the pin 123456. The service then reaches that file through
		// pcsUrl and pcsKeyID.
		KeyPair caKey = keyPair("RSA");
		X509Certificate caCert = sign(new X500Name("CN=" + unique("pcs")), spki(caKey), caKey);
		String keyID = unique("k");
		KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
		ks.load(null, null);
		ks.setKeyEntry("ca", caKey.getPrivate(), "123456".toCharArray(), new Certificate[] { caCert });
		try (OutputStream out = new FileOutputStream(new File(DIR, "pcs/" + keyID + ".p12"))) {
			ks.store(out, "123456".toCharArray());
		}
		String b64 = Base64.toBase64String(caCert.getEncoded());
		int caID = addCA("1", "sha256", "certificate", b64, "pcsUrl", STANDIN, "pcsKeyID", keyID, "pcsKeyPin", "123456");
		// the pin is stored encrypted; the CA's form shows it as entered
		assertEquals("123456", caService.selectCA(caID).getPcsKeyPin());
		// CN has the default "Default", OU has an empty default and O has "Org". Extension A has a
		// default text, while B and C have empty defaults.
		int tid = addTemplate(caID, "SM2", "subject", "CN", "2.5.4.3", "Default", "subject", "OU", "2.5.4.11", "",
				"subject", "O", "2.5.4.10", "Org", "extension", "A", "1.2.3.4.5", "ext-default", "extension", "B", "1.2.3.4.6", "",
				"extension", "C", "1.2.3.4.7", "");
		// The stored CA parameter must not contain the pin in plain text.
		assertFalse(templateMapper.selectTemplateByID(tid).getCaService().getParameter().contains("123456"));
		// The request replaces CN and supplies B. The result is CN=Alice,O=Org (OU is dropped as
		// empty). A carries its default, B the given text, and C is left out.
		X509Certificate c = issue(tid, "subject_2.5.4.3", "Alice", "extension_1.2.3.4.6", "given");
		c.verify(caCert.getPublicKey());
		assertEquals(caCert.getSubjectX500Principal(), c.getIssuerX500Principal());
		assertEquals("CN=Alice,O=Org", X500Name.getInstance(c.getSubjectX500Principal().getEncoded()).toString());
		X509CertificateHolder h = new X509CertificateHolder(c.getEncoded());
		assertEquals("ext-default", text(h, "1.2.3.4.5"));
		assertEquals("given", text(h, "1.2.3.4.6"));
		assertNull(h.getExtension(new ASN1ObjectIdentifier("1.2.3.4.7")));
		// Template usages 128 and 64 are the digitalSignature and nonRepudiation bits, which are
		// indexes 0 and 1 of getKeyUsage. Validity 60 is read as minutes: 60 × 60000 = 3600000 ms,
		// allowing 1000 ms either way.
		assertTrue(c.getKeyUsage()[0] && c.getKeyUsage()[1] && !c.getKeyUsage()[5]);
		assertEquals(3600000L, c.getNotAfter().getTime() - c.getNotBefore().getTime(), 1000);

		// Only the pin changes to 654321. The keystore is still locked with 123456, so issuing
		// must throw CertificateIssueException.
		mvc.perform(post("/backend/ca/certificate/" + caID + "/update", "aliasName", unique("pcs"), "issueMode", "1",
				"certificate", b64, "pcsUrl", STANDIN, "pcsKeyID", keyID, "pcsKeyPin", "654321", "digestAlgorithm", "sha256"));
		try {
			issue(tid);
			fail("issued with a wrong PCS pin");
		} catch (CertificateIssueException e) {
			// refused by the PCS stand-in
		}
	}

	/** Mode 2: an SM2 local CA made through the local CA pages (its certificate from an outside signer, imported as PEM) issues the certificate. */
	@Test
	public void localCAModeIssues() throws Exception {
		// An SM2 local CA key whose certificate is signed by the RSA test root.
		int lcaID = pkcs10("SM2/256", unique("sm2ca"));
		PKCS10CertificationRequest csr = download(lcaID);
		X509Certificate lcaCert = sign(csr.getSubject(), csr.getSubjectPublicKeyInfo());
		String b64 = Base64.toBase64String(lcaCert.getEncoded());
		// Imported as PEM. The regular expression adds a line break after every 64 characters of
		// the Base64 text.
		Prompt p = importCert("-----BEGIN CERTIFICATE-----\n" + b64.replaceAll("(.{64})", "$1\n") + "\n-----END CERTIFICATE-----\n");
		assertEquals(p.getMessage(), 1, p.getCode().intValue());
		// The mode 2 CA is given as "id@certificate". The detail page must mark that exact option
		// selected.
		int caID = addCA("2", "sm3", "localCACertificateId", lcaID + "@" + b64);
		String page = mvc.perform(get("/backend/ca/certificate/" + caID + "/detail")).andReturn().getResponse().getContentAsString();
		assertTrue(page.contains(lcaID + "@" + b64 + "\" selected"));
		int tid = addTemplate(caID, "RSA", "subject", "CN", "2.5.4.3", "Carol");
		X509Certificate c = issue(tid);
		// Verified with the "BC" provider against the SM2 key of the local CA. The issued key is
		// RSA because the template asks for it.
		c.verify(lcaCert.getPublicKey(), "BC");
		assertEquals(lcaCert.getSubjectX500Principal(), c.getIssuerX500Principal());
		assertEquals("RSA", c.getPublicKey().getAlgorithm());

		// serial numbers do not follow the clock: ten made at once all differ
		Set<BigInteger> serials = new HashSet<BigInteger>();
		// Two generators give ten serials each. Any duplicate would leave the set with fewer than
		// 20 entries.
		for (int i = 0; i < 10; i++) {
			serials.add(new ECMSCA().genSerialNumber());
			serials.add(SerialNumberGenerator.genSerialNumber());
		}
		assertEquals(20, serials.size());
	}

	/** Mode 3: the UniRA stand-in issues from the template's subject fields; its CA certificate verifies it. */
	@Test
	public void uniraModeIssues() throws Exception {
		int caID = addCA("3", "sha256", "certificate", standinCA(), "uniraUrl", STANDIN, "uniraTemplateID", "ra1");
		int tid = addTemplate(caID, "SM2", "subject", "CN", "2.5.4.3", "Dave", "subject", "O", "2.5.4.10", "Org");
		X509Certificate c = issue(tid, "subject_2.5.4.10", "Other");
		c.verify(cert(standinCA()).getPublicKey());
		String subject = c.getSubjectX500Principal().getName();
		assertTrue(subject, subject.contains("CN=Dave") && subject.contains("O=Other"));
	}

	/**
	 * Overload that attaches the test session, so every request in this class runs as the super
	 * admin.
	 */
	private MockHttpServletRequestBuilder get(String url) {
		return MockMvcRequestBuilders.get(url).session(session);
	}

	/**
	 * params holds alternating name/value pairs; an odd count throws.
	 */
	private MockHttpServletRequestBuilder post(String url, String... params) {
		MockHttpServletRequestBuilder b = MockMvcRequestBuilders.post(url).session(session);
		for (int i = 0; i < params.length; i += 2) {
			b.param(params[i], params[i + 1]);
		}
		return b;
	}

	/** The single row of a list handler's JSON that the key word finds. */
	private JsonObject row(String url, String keyWord) throws Exception {
		// Asks for the first page of ten rows filtered by search[value]. It fails unless exactly
		// one row matches, so key words must be unique.
		String json = mvc.perform(post(url, "draw", "1", "start", "0", "length", "10", "search[value]", keyWord))
				.andExpect(status().isOk()).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
		JsonArray data = JsonParser.parseString(json).getAsJsonObject().getAsJsonArray("data");
		assertEquals(json, 1, data.size());
		return data.get(0).getAsJsonObject();
	}

	/**
	 * params are added first, then alias, mode and digest. A null code in the messenger flash
	 * marks success, and the new CA's id is found by its unique alias.
	 */
	private int addCA(String mode, String digest, String... params) throws Exception {
		String alias = unique("ca");
		MvcResult r = mvc.perform(post("/backend/ca/certificate/add", params).param("aliasName", alias).param("issueMode", mode)
				.param("digestAlgorithm", digest)).andExpect(redirectedUrl(CA_LIST)).andReturn();
		Prompt p = (Prompt) r.getFlashMap().get("messenger");
		assertNull(p.getMessage(), p.getCode());
		return row(CA_LIST, alias).get("ID").getAsInt();
	}

	/** fields: groups of (subject|extension, short name, OID, default value). */
	private int addTemplate(int caID, String keyAlgo, String... fields) throws Exception {
		String name = unique("tpl");
		MockHttpServletRequestBuilder b = post("/backend/ca/template/add", "name", name, "caID", "" + caID, "keyAlgo", keyAlgo,
				"validity", "60", "keyUsage", "128", "keyUsage", "64");
		for (int i = 0; i < fields.length; i += 4) {
			String g = fields[i];
			b.param(g + "_name", fields[i + 1]).param(g + "_sname", fields[i + 1]).param(g + "_oid", fields[i + 2])
					.param(g + "_value", fields[i + 3]);
		}
		mvc.perform(b).andExpect(redirectedUrl("/backend/ca/template/status/all"));
		return row("/backend/ca/template/status/all", name).get("ID").getAsInt();
	}

	/** Issues through the API service as a signed client request reaches it. */
	private X509Certificate issue(int templateID, String... params) throws Exception {
		Map<String, Object> para = new HashMap<String, Object>();
		para.put("data", new String[] { "hello" });
		para.put("data_type", new String[] { "0" });
		for (int i = 0; i < params.length; i += 2) {
			para.put(params[i], new String[] { params[i + 1] });
		}
		AppModel app = new AppModel();
		app.setID(0);
		Map<String, Object> templateAndApp = new HashMap<String, Object>();
		templateAndApp.put("template", templateMapper.selectTemplateByID(templateID));
		templateAndApp.put("app", app);
		ActionForm af = new ActionForm();
		af.setRemoteAddress("127.0.0.1");
		// The returned map's certificate entry is Base64 DER, and cert() decodes it.
		return cert((String) apiService.issueAndSign(af, para, templateAndApp).get("certificate"));
	}

	private int pkcs10(String algo, String cn) throws Exception {
		mvc.perform(post("/backend/ca/local/pkcs10/add", "algorithm", algo, "cn", cn, "o", "Org"))
				.andExpect(redirectedUrl("/backend/ca/local/certificate/all/pkcs10"));
		return row("/backend/ca/local/certificate/all/pkcs10", cn).get("ID").getAsInt();
	}

	private PKCS10CertificationRequest download(int id) throws Exception {
		String pem = mvc.perform(get("/backend/ca/local/pkcs10/download/" + id + "/direct")).andExpect(status().isOk())
				.andReturn().getResponse().getContentAsString();
		// The cast fails if the download is not a certificate request.
		return (PKCS10CertificationRequest) new PEMParser(new StringReader(pem)).readObject();
	}

	private Prompt importCert(String certificate) throws Exception {
		return (Prompt) mvc.perform(post("/backend/ca/local/certificate/import", "certificate", certificate))
				.andExpect(redirectedUrl("/backend/ca/local/certificate/all/cert")).andReturn().getFlashMap().get("messenger");
	}

	private static String standinCA() throws Exception {
		// The trimmed text is passed as the certificate parameter and also decoded by cert(), so
		// the file must hold Base64 DER.
		return new String(Files.readAllBytes(new File(DIR, "ca.cer").toPath()), StandardCharsets.US_ASCII).trim();
	}

	private static String text(X509CertificateHolder h, String oid) {
		// The extension's value is parsed as an OCTET STRING and its bytes are read as UTF-8.
		// Callers check absence with getExtension first, because a missing extension has no value
		// to parse.
		return new String(ASN1OctetString.getInstance(h.getExtension(new ASN1ObjectIdentifier(oid)).getParsedValue()).getOctets(),
				StandardCharsets.UTF_8);
	}

	private static X509Certificate cert(String b64) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509", "BC").generateCertificate(new ByteArrayInputStream(Base64.decode(b64)));
	}

	private static KeyPair keyPair(String algo) throws Exception {
		// Always initialises the key size to 2048; every caller passes RSA.
		KeyPairGenerator g = KeyPairGenerator.getInstance(algo, "BC");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	private static SubjectPublicKeyInfo spki(KeyPair kp) {
		return SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded());
	}

	/** A CA certificate signed by the test's root (the outside signer). */
	private static X509Certificate sign(X500Name subject, SubjectPublicKeyInfo key) throws Exception {
		return sign(subject, key, root);
	}

	private static X509Certificate sign(X500Name subject, SubjectPublicKeyInfo key, KeyPair issuer) throws Exception {
		// When signed by root the issuer is CN=Test Root; otherwise the certificate is self-signed
		// under its own subject. The serial comes from nanoTime, and validity runs from a minute
		// ago to a day ahead.
		X500Name issuerName = issuer == root ? new X500Name("CN=Test Root") : subject;
		X509v3CertificateBuilder b = new X509v3CertificateBuilder(issuerName, BigInteger.valueOf(System.nanoTime()),
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L), subject, key);
		// The critical CA basic constraint lets the certificate act as an issuing CA. Signing is
		// always SHA256withRSA, so the issuer key must be RSA.
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		return new JcaX509CertificateConverter().setProvider("BC")
				.getCertificate(b.build(new JcaContentSignerBuilder("SHA256withRSA").setProvider("BC").build(issuer.getPrivate())));
	}
}
