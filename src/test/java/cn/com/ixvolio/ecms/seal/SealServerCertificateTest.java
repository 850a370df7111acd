/*
 * Drives the back-office seal-server certificate pages through MockMvc with a super-admin session.
 * It adds certificates in sign modes 1, 2 and 3, finds them through the list search on the test's
 * alias, and checks the stored values through the service. It then updates a certificate and binds
 * stamps to certificates, either generated or uploaded. It also checks that bad adds and bad stamp
 * requests are refused. The helpers all send the session built in login, so every request must run
 * after it.
 */
package cn.com.ixvolio.ecms.seal;

import static cn.com.ixvolio.ecms.seal.SealData.*;
import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;

import cn.com.ixvolio.ecms.WebTestBase;
import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.service.SealServerCertificateService;
import cn.com.ixvolio.ecms.web.vo.seal.SealServerCertificateVO;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/** Seal-server certificates and their stamps in the back office (SealApiTest seals with a PCS-mode one through the stand-in). */
public class SealServerCertificateTest extends WebTestBase {

	static final String URL = "/backend/seal/certificate";

	@Autowired SealServerCertificateService service;

	MockHttpSession session;
	/**
	 * JUnit 4 creates a new instance for each test method, so each test gets a fresh alias and
	 * searches on it match only that test's rows.
	 */
	String alias = unique("ssc");
	KeyPair kp;
	X509Certificate cert;

	@Before
	public void login() throws Exception {
		session = adminSession(superAdmin());
		// A new key pair and certificate are made for each test; the certificate's subject is
		// built from the alias, which is what the detail-page check relies on.
		kp = rsa();
		cert = cert(kp, alias);
	}

	@Test
	public void certificatesAndStamps() throws Exception {
		String c = b64(cert.getEncoded());
		// Sign mode 1 sends the PCS fields instead of a private key: the server URL from a system
		// property, a key id, and its PIN.
		assertNull(add(post(URL + "/add"), "aliasName", alias + "p", "signMode", "1", "certificate", c, "pcsUrl", System.getProperty("standin.url"),
				"pcsKeyID", pcsKey(kp, cert, alias), "pcsKeyPin", PIN, "digestAlgorithm", "sha256").getCode());
		// Sign mode 2 sends the private key as Base64 of its PKCS#8 encoding.
		assertNull(add(post(URL + "/add"), "aliasName", alias + "k", "signMode", "2", "certificate", c, "privateKey", b64(kp.getPrivate().getEncoded()),
				"digestAlgorithm", "sha256").getCode());
		// Sign mode 3 goes through a multipart request built by hand with a PFX file and its PIN.
		assertNull(add(pfx(p12(kp, cert, PIN), "aliasName", alias + "x", "signMode", "3", "pin", PIN, "digestAlgorithm", "sha256")).getCode());

		JsonObject list = json(mvc.perform(post(URL + "/status/all").session(session).param("length", "10").param("search[value]", alias)).andReturn());
		// All three names start with the alias, so the search finds exactly these three rows.
		assertEquals(3, list.get("recordsTotal").getAsInt());
		Map<String, Integer> ids = new HashMap<>();
		for (JsonElement e : list.getAsJsonArray("data")) {
			JsonObject o = e.getAsJsonObject();
			// Keys the map by the suffix after the alias, e.g. alias + "p" becomes "p", so each
			// row's ID can be found by its sign mode's letter.
			ids.put(o.get("aliasName").getAsString().substring(alias.length()), o.get("ID").getAsInt());
		}
		SealServerCertificateVO pcs = service.selectSealServerCertificate(ids.get("p"));
		// The stored PCS key id must equal the alias that was handed to pcsKey.
		assertEquals(alias, pcs.getPcsKeyID());
		assertEquals(3, (int) service.selectSealServerCertificate(ids.get("x")).getSignMode());

		int id = ids.get("k");
		assertTrue(page(get(URL + "/status/all")).contains("aliasName"));
		assertTrue(page(get(URL + "/add")).contains("pfxFile"));
		assertTrue(page(get(URL + "/" + id + "/detail")).contains("CN=" + alias));
		// An update must redirect with a null prompt code, the same as an add.
		assertNull(add(post(URL + "/" + id + "/update"), "aliasName", alias + "u", "signMode", "2", "certificate", c,
				"privateKey", b64(kp.getPrivate().getEncoded()), "digestAlgorithm", "sha256").getCode());
		assertEquals(alias + "u", service.selectSealServerCertificate(id).getAliasName());

		JsonObject binding = json(mvc.perform(post(URL + "/binding").session(session)).andReturn());
		assertEquals(0, binding.get("ret").getAsInt());
		assertTrue(binding.getAsJsonArray("ssc").toString().contains(alias + "u"));

		// bind a generated stamp, then view it
		JsonObject gen = json(mvc.perform(post(URL + "/stamp/generate").session(session).param("cid", "" + id).param("firmName", "TSEAL Ltd").param("name", "Seal")).andReturn());
		assertFalse(gen.has("error"));
		// Byte 0x89 opens the PNG signature, so the generated stamp must decode to a PNG.
		assertEquals(0x89, Base64.getDecoder().decode(gen.get("stamp").getAsString())[0] & 0xff);
		// Auto mode binds the image that generate returned, looked up by its stampHash.
		assertNull(add(post(URL + "/" + id + "/stamp/bind"), "mode", "auto", "stampHash", gen.get("stampHash").getAsString()).getCode());
		SealServerCertificateVO bound = service.selectSealServerCertificate(id);
		// Status is 1 before binding (see stampRefusals) and 2 after binding.
		assertEquals(2, bound.getStatus());
		assertEquals(gen.get("stamp").getAsString(), bound.getStamp());
		assertTrue(page(get(URL + "/" + id + "/stamp/detail")).contains(bound.getStamp()));
		// an update keeps the bound stamp
		assertNull(add(post(URL + "/" + id + "/update"), "aliasName", alias + "u", "signMode", "2", "certificate", c,
				"privateKey", b64(kp.getPrivate().getEncoded()), "digestAlgorithm", "sha256").getCode());
		assertTrue(page(get(URL + "/" + id + "/stamp/detail")).contains(bound.getStamp()));

		// bind an uploaded stamp
		assertTrue(page(get(URL + "/" + ids.get("x") + "/stamp/bind")).contains("stampImage"));
		String png = png();
		// Upload mode takes the image from the multipart part named stampImage.
		assertNull(add(multipart(URL + "/" + ids.get("x") + "/stamp/bind").file(new MockMultipartFile("stampImage", "s.png", "image/png",
				Base64.getDecoder().decode(png))), "mode", "upload").getCode());
		// The stamp is stored as the Base64 of the uploaded bytes, so it compares equal to the
		// original string.
		assertEquals(png, service.selectSealServerCertificate(ids.get("x")).getStamp());
	}

	@Test
	public void addRefusals() throws Exception {
		String c = b64(cert.getEncoded());
		// A private key from a second, new key pair cannot match the certificate.
		assertMessage(add(post(URL + "/add"), "aliasName", alias, "signMode", "2", "certificate", c, "privateKey", b64(rsa().getPrivate().getEncoded())), "证书和私钥不匹配");
		assertMessage(add(pfx(p12(kp, cert, PIN), "aliasName", alias, "signMode", "3", "pin", "wrong")), "解析PFX失败");
		assertMessage(add(post(URL + "/add"), "aliasName", alias, "signMode", "1", "certificate", c, "pcsUrl", "http://127.0.0.1:18090", "pcsKeyID", "k"), "PCS KeyPIN不能为空");
		// None of the refused adds may leave a row behind.
		assertEquals(0, json(mvc.perform(post(URL + "/status/all").session(session).param("length", "10").param("search[value]", alias)).andReturn())
				.get("recordsTotal").getAsInt());
	}

	@Test
	public void stampRefusals() throws Exception {
		assertNull(add(post(URL + "/add"), "aliasName", alias, "signMode", "2", "certificate", b64(cert.getEncoded()), "privateKey", b64(kp.getPrivate().getEncoded())).getCode());
		// Takes the only row matching the alias.
		int id = json(mvc.perform(post(URL + "/status/all").session(session).param("length", "1").param("search[value]", alias)).andReturn())
				.getAsJsonArray("data").get(0).getAsJsonObject().get("ID").getAsInt();
		assertEquals("没有绑定印章图片，请先绑定！", prompt(get(URL + "/" + id + "/stamp/detail")));
		// Generate answers in JSON with an "error" field instead of redirecting when the firm name
		// is missing.
		assertEquals("印章公司名称不能为空！", json(mvc.perform(post(URL + "/stamp/generate").session(session).param("cid", "" + id)).andReturn()).get("error").getAsString());
		// With no stampHash, auto mode refuses and asks for a generated image first.
		assertMessage(add(post(URL + "/" + id + "/stamp/bind"), "mode", "auto"), "请先自动生成印章图片");
		// A hash that generate never issued gets the timeout refusal.
		assertMessage(add(post(URL + "/" + id + "/stamp/bind"), "mode", "auto", "stampHash", "00"), "操作超时");
		assertMessage(add(post(URL + "/" + id + "/stamp/bind"), "mode", "upload"), "未上传签章图片");
		// None of the refusals above changed the status.
		assertEquals(1, service.selectSealServerCertificate(id).getStatus());
		// This upload is not checked; it only binds a stamp so that the next line can test the
		// refusal of a second binding.
		add(multipart(URL + "/" + id + "/stamp/bind").file("stampImage", Base64.getDecoder().decode(png())), "mode", "upload");
		assertEquals("该证书已绑定印章，请勿重复绑定！", prompt(get(URL + "/" + id + "/stamp/bind")));
	}

	/** Posts the form and returns the prompt flashed to the list page. */
	private Prompt add(MockHttpServletRequestBuilder b, String... kv) throws Exception {
		// The values come in name/value pairs; an odd count runs past the end of the array.
		for (int i = 0; i < kv.length; i += 2) {
			b.param(kv[i], kv[i + 1]);
		}
		MvcResult r = mvc.perform(b.session(session)).andReturn();
		// Every add, update or bind, whether it succeeds or is refused, must redirect to the list
		// page; otherwise the test fails here.
		assertEquals("/backend/seal/certificate/status/all", r.getResponse().getRedirectedUrl());
		// A success flashes a prompt with a null code, and a refusal flashes code 0 (see
		// assertMessage).
		return (Prompt) r.getFlashMap().get("messenger");
	}

	private String page(MockHttpServletRequestBuilder b) throws Exception {
		return mvc.perform(b.session(session)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
	}

	private String prompt(MockHttpServletRequestBuilder b) throws Exception {
		// For pages that render with a "prompt" model attribute instead of redirecting; with no
		// such attribute this throws NullPointerException.
		return ((Prompt) mvc.perform(b.session(session)).andReturn().getModelAndView().getModel().get("prompt")).getMessage();
	}

	private static void assertMessage(Prompt p, String part) {
		assertEquals(0, (int) p.getCode());
		// Passes the full message as the failure text, so a mismatch shows what the server
		// actually said.
		assertTrue(p.getMessage(), p.getMessage().contains(part));
	}

	/** A multipart body as a browser sends it, parsed by the program's multipart resolver (pfxFile binds as its CommonsMultipartFile). */
	private static MockHttpServletRequestBuilder pfx(byte[] file, String... kv) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < kv.length; i += 2) {
			// Each form field becomes its own part behind the boundary "B".
			out.write(("--B\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n").getBytes(StandardCharsets.UTF_8));
		}
		out.write("--B\r\nContent-Disposition: form-data; name=\"pfxFile\"; filename=\"s.pfx\"\r\nContent-Type: application/x-pkcs12\r\n\r\n".getBytes(StandardCharsets.UTF_8));
		out.write(file);
		// The closing boundary "--B--" ends the body; the multipart parser needs it to see the
		// last part as complete.
		out.write("\r\n--B--\r\n".getBytes(StandardCharsets.UTF_8));
		return post(URL + "/add").contentType("multipart/form-data; boundary=B").content(out.toByteArray());
	}

	private static JsonObject json(MvcResult r) throws Exception {
		// The body is read as UTF-8 so that the non-ASCII messages compare correctly.
		return JsonParser.parseString(r.getResponse().getContentAsString(StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
