/*
 * Builds at run time the keys, certificates, key stores, PDF and stamp image that the seal tests
 * use. rsa and sm2 give key pairs, and cert turns a pair into a self-signed CA certificate. p12
 * packs a pair and its certificate, and pcsKey writes that file under the directory named by the
 * standin.dir property, where the PCS key ID points. PIN protects every key store written. pdf and
 * png give the document to seal and the stamp image.
 */
package cn.com.ixvolio.ecms.seal;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/** Keys, certificates, PKCS#12 files and PDFs the seal tests make at run time. */
final class SealData {

	/**
	 * Used as both the key and the store password of each PKCS#12 file, and as the PCS key PIN the
	 * tests set.
	 */
	static final String PIN = "123456";

	static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	static KeyPair sm2() throws Exception {
		// The BouncyCastle provider is passed explicitly because the curve sm2p256v1 is looked up
		// through it.
		KeyPairGenerator g = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
		g.initialize(new ECGenParameterSpec("sm2p256v1"));
		return g.generateKeyPair();
	}

	static X509Certificate cert(KeyPair kp, String cn) throws Exception {
		X500Name name = new X500Name("CN=" + cn + ",O=TSEAL");
		// The serial comes from nanoTime, so two certificates made in a row differ. The
		// certificate is valid from one minute ago to 365 days ahead.
		JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()),
				new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 86400000L * 365), name, kp.getPublic());
		// Critical basic constraints with CA true, so the same builder serves for the CA
		// certificate.
		b.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		// RSA keys are signed with SHA256withRSA; any other key, such as the EC pair from sm2, is
		// signed with SM3withSM2.
		return new JcaX509CertificateConverter().setProvider(new BouncyCastleProvider()).getCertificate(b.build(new JcaContentSignerBuilder(kp.getPublic().getAlgorithm().equals("RSA") ? "SHA256withRSA" : "SM3withSM2")
				.setProvider(new BouncyCastleProvider()).build(kp.getPrivate())));
	}

	static String b64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	static byte[] p12(KeyPair kp, X509Certificate cert, String pin) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// Loading with nulls creates an empty store to fill.
		ks.load(null, null);
		// A single entry under the alias "key", with the chain being the certificate alone.
		ks.setKeyEntry("key", kp.getPrivate(), pin.toCharArray(), new Certificate[] { cert });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ks.store(out, pin.toCharArray());
		return out.toByteArray();
	}

	/** Puts the key into the stand-in PCS as pcs/&lt;keyID&gt;.p12 (pin PIN) and returns the key ID. */
	static String pcsKey(KeyPair kp, X509Certificate cert, String keyID) throws Exception {
		// Falls back to target/standin when the property is not set; the file name is the key ID
		// with a .p12 suffix.
		File file = new File(System.getProperty("standin.dir", "target/standin"), "pcs/" + keyID + ".p12");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(p12(kp, cert, PIN));
		}
		return keyID;
	}

	/** A one-page PDF that shows the text. */
	static byte[] pdf(String text) throws Exception {
		try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			PDPage page = new PDPage();
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA, 14);
				// The text starts at (250, 600), which is why keyword stamps on "Sign here" land
				// at x 250 in the tests.
				cs.newLineAtOffset(250, 600);
				cs.showText(text);
				cs.endText();
			}
			doc.save(out);
			return out.toByteArray();
		}
	}

	/** A small PNG stamp, base64. */
	static String png() throws Exception {
		// 60 by 60 ARGB, so the area outside the filled oval stays transparent.
		BufferedImage img = new BufferedImage(60, 60, BufferedImage.TYPE_INT_ARGB);
		img.getGraphics().fillOval(5, 5, 50, 50);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return b64(out.toByteArray());
	}
}
