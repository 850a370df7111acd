/*
 * Checks back-office system settings and the operation log through MockMvc under an admin session.
 * Results are read back through SystemSettingService, ParameterMapper and the GlobalConfigLoader
 * singleton. A title or seal-parameter change must update both the stored value and the loaded
 * global config, and refused input must leave both as they were. The log test uses a title change
 * to produce an entry, then clears the log by POST. The licence test posts four invalid licences
 * whose body is bound to this host's MAC. It expects each one to be refused with the stored
 * license_config value unchanged.
 */
package cn.com.ixvolio.ecms.apps;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.com.ixvolio.ecms.controller.Prompt;
import cn.com.ixvolio.ecms.globe.GlobalConfigLoader;
import cn.com.ixvolio.ecms.mybatis.mapper.ParameterMapper;
import cn.com.ixvolio.ecms.mybatis.model.ParameterModel;
import cn.com.ixvolio.ecms.service.SystemSettingService;
import cn.com.ixvolio.ecms.web.vo.UserVO;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MvcResult;

/** Operation log, platform title, seal parameters and the licence refusal. */
public class SystemSettingAndLogTest extends AppsTestBase {

	@Autowired
	private SystemSettingService settingService;
	@Autowired
	private ParameterMapper parameterMapper;

	/**
	 * kv holds alternating name/value pairs, as in the other test classes' helpers; an odd count
	 * throws.
	 */
	private MvcResult submit(MockHttpSession s, String url, String... kv) throws Exception {
		org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder b = post(url).session(s);
		for (int i = 0; i < kv.length; i += 2) {
			b.param(kv[i], kv[i + 1]);
		}
		return mvc.perform(b).andReturn();
	}

	/** Platform title and seal parameters, stored and reloaded; bad values refused. */
	@Test
	public void settings() throws Exception {
		MockHttpSession s = adminSession(admin());
		String title = unique("ECMS ");
		// A null code marks success. An empty title is refused with code 0, and the global
		// platform name keeps the earlier title.
		assertNull(flash(submit(s, "/backend/system/title", "title", title)).getCode());
		assertEquals(title, settingService.selectPlatformInfo().getTitle());
		assertEquals(title, GlobalConfigLoader.getInstance().getPlatformName());
		assertEquals(Integer.valueOf(0), flash(submit(s, "/backend/system/title", "title", "")).getCode());
		assertEquals(title, GlobalConfigLoader.getInstance().getPlatformName());
		assertTrue(mvc.perform(get("/backend/system/title").session(s)).andReturn().getResponse()
				.getContentAsString().contains(title));

		// The TSA base address comes from the standin.url system property, with a loopback
		// default.
		String tsa = System.getProperty("standin.url", "http://127.0.0.1:18090") + "/tsa";
		// An empty ocspUrl is accepted, and the redirect returns to the same form.
		MvcResult r = submit(s, "/backend/system/seal/parameters", "tsaUrl", tsa, "ocspUrl", "");
		assertEquals("redirect:/backend/system/seal/parameters", r.getModelAndView().getViewName());
		assertNull(flash(r).getCode());
		assertEquals(tsa, GlobalConfigLoader.getInstance().getSealParameters().getTsaUrl());
		// "tsa here" is refused with code 1, and so is the given OCSP URL. Neither refusal
		// replaces the stored TSA URL.
		assertEquals(Integer.valueOf(1), flash(submit(s, "/backend/system/seal/parameters", "tsaUrl", "tsa here")).getCode());
		assertEquals(Integer.valueOf(1), flash(submit(s, "/backend/system/seal/parameters", "tsaUrl", tsa,
				"ocspUrl", "http://localhost/ocsp")).getCode());
		assertEquals(tsa, settingService.selectSealParameters().getTsaUrl());
		assertTrue(mvc.perform(get("/backend/system/seal/parameters").session(s)).andReturn().getResponse()
				.getContentAsString().contains(tsa));
	}

	/** The list finds an entry; clearing leaves only the entry of the clearing. */
	@Test
	public void operationLog() throws Exception {
		UserVO root = admin();
		MockHttpSession s = adminSession(root);
		String title = unique("log");
		submit(s, "/backend/system/title", "title", title);
		// Searches for entries named after the title-setting operation. The first row's result
		// must hold the success text.
		JsonObject j = list("/backend/log/all", s, "设置平台名称");
		assertEquals(3, j.get("draw").getAsInt());
		assertTrue(j.get("recordsTotal").getAsInt() > 0);
		assertEquals("成功", j.getAsJsonArray("data").get(0).getAsJsonObject().get("result").getAsString());
		assertEquals("backend/log/all", mvc.perform(get("/backend/log/all").session(s)).andReturn()
				.getModelAndView().getViewName());

		// a link cannot clear the log: only the form's POST does
		assertEquals(405, mvc.perform(get("/backend/log/clear").session(s)).andReturn().getResponse().getStatus());
		assertTrue(list("/backend/log/all", s, "设置平台名称").get("recordsTotal").getAsInt() > 0);
		// After the POST, none of the title entries remain. Only one entry for the clearing itself
		// is left, with the admin's id as operateBy and type 4.
		assertEquals("/backend/log/all", mvc.perform(post("/backend/log/clear").session(s)).andReturn()
				.getResponse().getRedirectedUrl());
		assertEquals(0, list("/backend/log/all", s, "设置平台名称").get("recordsTotal").getAsInt());
		j = list("/backend/log/all", s, "清空日志");
		assertEquals(1, j.get("recordsTotal").getAsInt());
		JsonObject e = j.getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals(root.getID().intValue(), e.get("operateBy").getAsInt());
		assertEquals(4, e.get("type").getAsInt());
	}

	/** The licence rule: unsigned, wrong-signer and look-alike-signer licences are refused. */
	@Test
	public void licenceRefused() throws Exception {
		MockHttpSession s = adminSession(admin());
		ParameterModel before = parameterMapper.selectParameter("license_config");
		String mac = settingService.getNetworkInterfaceMacAddress();
		NetworkInterface eth0 = NetworkInterface.getByName("eth0");
		// Only checked on a host with an eth0 that has a hardware address.
		if (eth0 != null && eth0.getHardwareAddress() != null) {
			// the host identity a licence is bound to: eth0's MAC as "02-FC-00-..."
			StringBuilder sb = new StringBuilder();
			for (byte b : eth0.getHardwareAddress()) {
				// %02X on a Byte prints its unsigned value, so the byte (byte) 0xFC gives "FC".
				// Bytes are joined with "-" and no leading hyphen.
				sb.append(sb.length() == 0 ? "" : "-").append(String.format("%02X", b));
			}
			assertEquals(sb.toString(), mac);
		}
		// notBefore is 0 and notAfter is an hour ahead in milliseconds, so the validity window is
		// not what gets these licences refused.
		byte[] body = ("{\"serialNumber\":\"" + mac + "\",\"notBefore\":\"0\",\"notAfter\":\"" + (System.currentTimeMillis() + 3600000L) + "\"}").getBytes(StandardCharsets.UTF_8);

		// Has no signer info, so it yields a CMS structure that carries the body but no signature.
		CMSSignedDataGenerator unsigned = new CMSSignedDataGenerator();
		// the signer certificate of the code, read only for its serial number and names
		X509CertificateHolder real = new X509CertificateHolder(Base64.decodeBase64(
				(String) ReflectionTestUtils.getField((Object) AopTestUtils.getUltimateTargetObject(settingService), "signer")));
		// The four licences are: the bare Base64 body with no CMS at all; CMS with no signer; a
		// signature under CN=Other; and a new key under a certificate copying the real signer's
		// issuer, subject and serial. The first only needs the general failure prefix; the other
		// three must end with the specific refusal text.
		String[] licences = { Base64.encodeBase64String(body),
				Base64.encodeBase64String(unsigned.generate(new CMSProcessableByteArray(body), true).getEncoded()),
				signed(body, new X500Name("CN=Other"), new X500Name("CN=Other"), BigInteger.TEN),
				signed(body, real.getIssuer(), real.getSubject(), real.getSerialNumber()) };
		for (String lic : licences) {
			MvcResult r = submit(s, "/backend/system/license/update", "license", lic);
			assertEquals("/backend/admin/welcome", r.getResponse().getRedirectedUrl());
			Prompt p = flash(r);
			assertEquals(Integer.valueOf(1), p.getCode());
			assertTrue(p.getMessage(), p.getMessage().startsWith("授权许可更新失败"));
			assertTrue(p.getMessage(), lic == licences[0] || p.getMessage().endsWith("非法的授权许可"));
			ParameterModel after = parameterMapper.selectParameter("license_config");
			// The stored licence value must be the same after each attempt, with null standing for
			// an absent row.
			assertEquals(before == null ? null : before.getValue(), after == null ? null : after.getValue());
		}
		// After all four attempts, the global config must still report no valid licence.
		assertFalse(GlobalConfigLoader.getInstance().isLicenseValid());
	}

	/** A PKCS#7 over body, signed by a new key under a self-made certificate with the given names. */
	private static String signed(byte[] body, X500Name issuer, X500Name subject, BigInteger serial) throws Exception {
		// Makes a new 256-bit EC key on every call. The certificate is signed by that same key but
		// bears the given names and serial, so its names can match a known signer while its key
		// cannot. It is valid from the epoch until a day from now.
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
		g.initialize(256);
		KeyPair kp = g.generateKeyPair();
		ContentSigner cs = new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate());
		X509CertificateHolder cert = new JcaX509v3CertificateBuilder(issuer, serial, new Date(0),
				new Date(System.currentTimeMillis() + 86400000L), subject, kp.getPublic()).build(cs);
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
		// The same ContentSigner signs both the certificate and the CMS. generate(..., true)
		// encapsulates body inside the structure.
		gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
				.build(cs, cert));
		gen.addCertificates(new JcaCertStore(java.util.Collections.singletonList(cert)));
		return Base64.encodeBase64String(gen.generate(new CMSProcessableByteArray(body), true).getEncoded());
	}
}
