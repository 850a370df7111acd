// Stands in for the maker's crypto library class of this name: a PKCS#12 (PFX) reader that walks
// the safe bags itself with the BouncyCastle PKCS#12 classes (used when a KeyStore cannot load one).
package cn.com.ixvolio.jcee.common.impl.pkcs12;

import cn.com.ixvolio.jcee.common.impl.x509.SM2X509Certificate;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.operator.InputDecryptorProvider;
import org.bouncycastle.pkcs.PKCS12PfxPdu;
import org.bouncycastle.pkcs.PKCS12SafeBag;
import org.bouncycastle.pkcs.PKCS12SafeBagFactory;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcePKCS12MacCalculatorBuilderProvider;
import org.bouncycastle.pkcs.jcajce.JcePKCSPBEInputDecryptorProviderBuilder;

public class SM2Pfx {

	private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

	private X509Certificate certificate;

	private PrivateKey privateKey;

	/** Reads the key and the certificate that carries the key's local key id (else the first one). */
	public void loadKeyStore(byte[] pfxBinary, char[] pin) throws IOException, GeneralSecurityException, PKCSException {
		PKCS12PfxPdu pfx = new PKCS12PfxPdu(pfxBinary);
		if (pfx.hasMac() && !pfx.isMacValid(new JcePKCS12MacCalculatorBuilderProvider().setProvider(PROVIDER), pin)) {
			throw new PKCSException("PFX integrity check failed (wrong PIN?)");
		}
		InputDecryptorProvider decryptor = new JcePKCSPBEInputDecryptorProviderBuilder().setProvider(PROVIDER).build(pin);
		List<PKCS12SafeBag> certBags = new ArrayList<PKCS12SafeBag>();
		PKCS12SafeBag keyBag = null;
		PrivateKeyInfo keyInfo = null;
		for (ContentInfo info : pfx.getContentInfos()) {
			PKCS12SafeBagFactory factory = PKCSObjectIdentifiers.encryptedData.equals(info.getContentType())
					? new PKCS12SafeBagFactory(info, decryptor) : new PKCS12SafeBagFactory(info);
			for (PKCS12SafeBag bag : factory.getSafeBags()) {
				Object value = bag.getBagValue();
				if (value instanceof X509CertificateHolder) {
					certBags.add(bag);
				} else if (keyInfo == null && value instanceof PKCS8EncryptedPrivateKeyInfo) {
					keyInfo = ((PKCS8EncryptedPrivateKeyInfo) value).decryptPrivateKeyInfo(decryptor);
					keyBag = bag;
				} else if (keyInfo == null && value instanceof PrivateKeyInfo) {
					keyInfo = (PrivateKeyInfo) value;
					keyBag = bag;
				}
			}
		}
		if (keyInfo == null || certBags.isEmpty()) {
			throw new PKCSException("PFX holds no private key or no certificate");
		}
		PKCS12SafeBag certBag = certBags.get(0);
		ASN1Encodable keyID = localKeyID(keyBag);
		for (PKCS12SafeBag bag : certBags) {
			if (keyID != null && keyID.equals(localKeyID(bag))) {
				certBag = bag;
			}
		}
		this.privateKey = new JcaPEMKeyConverter().setProvider(PROVIDER).getPrivateKey(keyInfo);
		this.certificate = SM2X509Certificate.decode(((X509CertificateHolder) certBag.getBagValue()).getEncoded());
	}

	public X509Certificate getX509Certificate() {
		return certificate;
	}

	public PrivateKey getPrivateKey() {
		return privateKey;
	}

	private static ASN1Encodable localKeyID(PKCS12SafeBag bag) {
		for (Attribute attribute : bag.getAttributes() == null ? new Attribute[0] : bag.getAttributes()) {
			if (PKCSObjectIdentifiers.pkcs_9_at_localKeyId.equals(attribute.getAttrType())) {
				return attribute.getAttrValues().getObjectAt(0);
			}
		}
		return null;
	}
}
