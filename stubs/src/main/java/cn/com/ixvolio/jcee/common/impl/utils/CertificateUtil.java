// Stands in for the maker's crypto library class of this name: certificate fingerprint.
package cn.com.ixvolio.jcee.common.impl.utils;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.apache.commons.codec.digest.DigestUtils;

public class CertificateUtil {

	/** SHA-1 of the DER encoding, as lower-case hexadecimal. */
	public static String getSHA1FingerPrint(X509Certificate certificate) throws CertificateEncodingException {
		return DigestUtils.sha1Hex(certificate.getEncoded());
	}
}
