// Stands in for the maker's crypto library class of this name: an X.509 certificate (SpongyCastle
// X509CertificateObject) whose public key on the SM2 curve is an SM2BCPublicKey (algorithm "SM2").
package cn.com.ixvolio.jcee.common.impl.x509;

import cn.com.ixvolio.jcee.common.impl.key.SM2BCPublicKey;

import java.security.PublicKey;
import java.security.cert.CertificateException;

import org.spongycastle.asn1.gm.GMObjectIdentifiers;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.provider.X509CertificateObject;

public class SM2X509Certificate extends X509CertificateObject {

	private static final long serialVersionUID = 1L;

	static {
		// X509CertificateObject.getPublicKey finds its key converters only once a SpongyCastle provider has been made
		new BouncyCastleProvider();
	}

	private final boolean sm2;

	public SM2X509Certificate(Certificate certificate) throws CertificateException {
		super(certificate);
		this.sm2 = GMObjectIdentifiers.sm2p256v1.equals(certificate.getSubjectPublicKeyInfo().getAlgorithm().getParameters());
	}

	public static SM2X509Certificate decode(byte[] encoded) throws CertificateException {
		Certificate certificate;
		try {
			certificate = Certificate.getInstance(encoded);
		} catch (RuntimeException e) {
			throw new CertificateException("not an X.509 certificate: " + e.getMessage(), e);
		}
		if (certificate == null) {
			throw new CertificateException("not an X.509 certificate");
		}
		return new SM2X509Certificate(certificate);
	}

	@Override
	public PublicKey getPublicKey() {
		PublicKey key = super.getPublicKey();
		return sm2 && key instanceof BCECPublicKey ? new SM2BCPublicKey((BCECPublicKey) key) : key;
	}
}
