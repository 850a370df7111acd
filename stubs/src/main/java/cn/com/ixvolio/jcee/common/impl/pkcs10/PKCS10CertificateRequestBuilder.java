// Stands in for the maker's crypto library class of this name: a PKCS#10 request signed with
// SHA256withRSA for RSA keys and SM3withSM2 for SM2 keys.
package cn.com.ixvolio.jcee.common.impl.pkcs10;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.pkcs.PKCS10CertificationRequest;

public class PKCS10CertificateRequestBuilder {

	private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

	public static PKCS10CertificationRequest buildPKCS10CertificationRequest(X500Name subject, PublicKey publicKey,
			PrivateKey privateKey) throws SignatureException {
		String algorithm = "RSA".equals(publicKey.getAlgorithm()) ? "SHA256withRSA" : "SM3withSM2";
		try {
			org.bouncycastle.pkcs.PKCS10CertificationRequest request = new JcaPKCS10CertificationRequestBuilder(
					org.bouncycastle.asn1.x500.X500Name.getInstance(subject.getEncoded()), publicKey)
					.build(new JcaContentSignerBuilder(algorithm).setProvider(PROVIDER).build(privateKey));
			return new PKCS10CertificationRequest(request.getEncoded());
		} catch (Exception e) {
			throw new SignatureException("PKCS#10 request failed: " + e.getMessage(), e);
		}
	}
}
