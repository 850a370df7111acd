// Stands in for the maker's crypto library class of this name: a PKCS#12 (PFX) of one certificate
// and its private key, built with the BouncyCastle PKCS#12 builder (3DES PBE bags, SHA-1 MAC).
package cn.com.ixvolio.jcee.common.impl.pkcs12;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OutputEncryptor;
import org.bouncycastle.pkcs.PKCS12PfxPduBuilder;
import org.bouncycastle.pkcs.PKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS12SafeBagBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCS12MacCalculatorBuilder;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEOutputEncryptorBuilder;

public class SM2PfxBuilder {

	private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

	public byte[] buildSM2Pfx(X509Certificate certificate, PrivateKey privateKey, char[] pin) throws Exception {
		OutputEncryptor encryptor = new JcePKCSPBEOutputEncryptorBuilder(PKCSObjectIdentifiers.pbeWithSHAAnd3_KeyTripleDES_CBC)
				.setProvider(PROVIDER).build(pin);
		// The same local key id on both bags pairs the certificate with its key.
		SubjectKeyIdentifier keyID = new JcaX509ExtensionUtils().createSubjectKeyIdentifier(certificate.getPublicKey());

		PKCS12SafeBagBuilder certBag = new JcaPKCS12SafeBagBuilder(certificate);
		certBag.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, keyID);
		PKCS12SafeBagBuilder keyBag = new JcaPKCS12SafeBagBuilder(privateKey, encryptor);
		keyBag.addBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_localKeyId, keyID);

		PKCS12PfxPduBuilder pfx = new PKCS12PfxPduBuilder();
		pfx.addEncryptedData(encryptor, certBag.build());
		pfx.addData(keyBag.build());
		return pfx.build(new JcePKCS12MacCalculatorBuilder().setProvider(PROVIDER), pin).getEncoded(ASN1Encoding.DER);
	}
}
