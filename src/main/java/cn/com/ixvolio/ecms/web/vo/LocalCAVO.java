/*
 * Describes a locally held CA: a key request (algorithm, key size, base64 pkcs10) and a base64
 * certificate. setCertificate decodes the certificate and fills issuer, fingerprint, the validity
 * dates and keyUsage from it; those fields have getters only, so the certificate is their single
 * source, while subject and publicKeyHash are set separately.
 */
package cn.com.ixvolio.ecms.web.vo;

import cn.com.ixvolio.jcee.common.base.util.DateTimeConverter;
import cn.com.ixvolio.jcee.common.impl.utils.CertificateConverter;
import cn.com.ixvolio.util.KeyUsageFormat;

import java.security.cert.X509Certificate;

import org.apache.commons.codec.digest.DigestUtils;

public class LocalCAVO extends BaseVO {
	private String algorithm;

	/**
	 * base64 of pkcs10
	 */
	private String pkcs10;

	private Integer keySize;

	/**
	 * base64 of certificate
	 */
	private String certificate;


	private String subject;

    private String issuer;
	
	private String fingerprint;
	private String notBefore;
	private String notAfter;
	private Integer keyUsage;//密钥用法的对应的int值
	private String publicKeyHash;


	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getPkcs10() {
		return pkcs10;
	}

	public void setPkcs10(String pkcs10) {
		this.pkcs10 = pkcs10;
	}

	public Integer getKeySize() {
		return keySize;
	}

	public void setKeySize(Integer keySize) {
		this.keySize = keySize;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;

		// A null certificate skips derivation and leaves any earlier issuer, fingerprint, dates
		// and keyUsage in place.
		if (null != this.certificate) {
			try {
				X509Certificate x509Certificate = CertificateConverter.fromBase64(this.certificate);

				this.issuer = x509Certificate.getIssuerDN().getName();
				// SHA-1 over the DER-encoded certificate, given as 40 lowercase hex characters.
				this.fingerprint = DigestUtils.shaHex(x509Certificate.getEncoded());
				// Both dates use the pattern "yyyy-MM-dd HH:mm:ss", giving a 19-character text.
				this.notBefore = DateTimeConverter.formatDate(x509Certificate.getNotBefore(), "yyyy-MM-dd HH:mm:ss");
				this.notAfter = DateTimeConverter.formatDate(x509Certificate.getNotAfter(), "yyyy-MM-dd HH:mm:ss");
				// X509Certificate.getKeyUsage returns null when the certificate has no key-usage
				// extension, and that null goes straight to formatKeyUsage.
				this.keyUsage = KeyUsageFormat.formatKeyUsage(x509Certificate.getKeyUsage());
			} catch (Exception e) {
				// Any decoding or formatting error is printed and swallowed: the certificate
				// string stays stored, and fields assigned before the failing step keep their new
				// values.
				e.printStackTrace();
			}

		}
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getPublicKeyHash() {
		return publicKeyHash;
	}

	public void setPublicKeyHash(String publicKeyHash) {
		this.publicKeyHash = publicKeyHash;
	}

    public String getIssuer() {
        return issuer;
    }


    public String getFingerprint() {
		return fingerprint;
	}

	public String getNotBefore() {
		return notBefore;
	}

	public String getNotAfter() {
		return notAfter;
	}

	public Integer getKeyUsage() {
		return keyUsage;
	}
}
