// Stands in for the maker's crypto library class of this name: certificates from and to text.
package cn.com.ixvolio.jcee.common.impl.utils;

import cn.com.ixvolio.jcee.common.impl.x509.SM2X509Certificate;
import cn.com.ixvolio.jcee.utils.PEMUtil;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.apache.commons.codec.binary.Base64;

public class CertificateConverter {

	public static X509Certificate fromBase64(String b64Certificate) throws CertificateException {
		return SM2X509Certificate.decode(Base64.decodeBase64(b64Certificate));
	}

	public static X509Certificate fromPEMString(String pem) throws CertificateException {
		return fromBase64(PEMUtil.toBase64String(pem));
	}

	public static String toBase64String(X509Certificate certificate) throws CertificateEncodingException {
		return Base64.encodeBase64String(certificate.getEncoded());
	}
}
