// Replaces the SM2 extension's com.itextpdf.signatures.SM2PdfPKCS7 (not available): one PDF signature's CMS,
// checked with BouncyCastle against the bytes its byte range covers (RSA and SM3withSM2).
package com.itextpdf.signatures;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.OperatorCreationException;

public class SM2PdfPKCS7 {

	private SignerInformation signer;
	private X509CertificateHolder signerCertificateHolder;
	private X509Certificate signingCertificate;

	SM2PdfPKCS7(byte[] contents, byte[] signedContent) throws GeneralSecurityException {
		try {
			CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(signedContent), contents);
			signer = signedData.getSignerInfos().getSigners().iterator().next();
			signerCertificateHolder = (X509CertificateHolder) signedData.getCertificates().getMatches(signer.getSID()).iterator().next();
			signingCertificate = new JcaX509CertificateConverter().setProvider(BouncyCastleDigest.BC).getCertificate(signerCertificateHolder);
		} catch (CMSException e) {
			throw new GeneralSecurityException("签名数据无效：" + e.getMessage(), e);
		}
	}

	/** True when the digest of the covered bytes equals the signed messageDigest and the signature value checks out. */
	public boolean verify() throws GeneralSecurityException {
		try {
			return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BouncyCastleDigest.BC).build(signerCertificateHolder));
		} catch (CMSSignerDigestMismatchException e) {
			return false;
		} catch (CMSException | OperatorCreationException e) {
			throw new GeneralSecurityException(e.getMessage(), e);
		}
	}

	public X509Certificate getSigningCertificate() {
		return signingCertificate;
	}
}
