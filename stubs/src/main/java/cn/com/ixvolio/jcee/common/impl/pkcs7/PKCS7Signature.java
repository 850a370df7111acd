// Stands in for the maker's crypto library class of this name: verification of a PKCS#7 / CMS
// SignedData with attached content, through BouncyCastle CMS.
package cn.com.ixvolio.jcee.common.impl.pkcs7;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.OperatorCreationException;

public class PKCS7Signature {

	private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

	private X509Certificate signerCert;

	private byte[] primaryContent;

	/**
	 * True only when the content is attached, there is at least one signer, and every signer's
	 * signature verifies with its own certificate carried in the message. Only then are the
	 * signer certificate (of the first signer) and the content kept.
	 */
	public boolean verify(String b64SignedData) throws CMSException, OperatorCreationException, CertificateException {
		signerCert = null;
		primaryContent = null;
		CMSSignedData signedData = new CMSSignedData(Base64.decodeBase64(b64SignedData));
		Collection<SignerInformation> signers = signedData.getSignerInfos().getSigners();
		if (signedData.getSignedContent() == null || signers.isEmpty()) {
			return false;
		}
		X509Certificate first = null;
		for (SignerInformation signer : signers) {
			@SuppressWarnings("unchecked")
			Collection<X509CertificateHolder> matches = signedData.getCertificates().getMatches(signer.getSID());
			if (matches.isEmpty()) {
				return false;
			}
			X509CertificateHolder holder = matches.iterator().next();
			if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(PROVIDER).build(holder))) {
				return false;
			}
			if (first == null) {
				first = new JcaX509CertificateConverter().setProvider(PROVIDER).getCertificate(holder);
			}
		}
		signerCert = first;
		primaryContent = (byte[]) signedData.getSignedContent().getContent();
		return true;
	}

	public X509Certificate getSignerCert() {
		return signerCert;
	}

	public byte[] getPrimaryContent() {
		return primaryContent;
	}
}
