// Stands in for the maker's crypto library class of this name: subject/issuer DN text and DN items.
package cn.com.ixvolio.jcee.common.impl.utils;

import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class CertificateStandardizedUtil {

	/** Subject DN in the certificate's RDN order, e.g. "CN=Test,O=Org,C=CN". */
	public static String getSubject(X509Certificate certificate) {
		return X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()).toString();
	}

	public static String getIssuer(X509Certificate certificate) {
		return X500Name.getInstance(certificate.getIssuerX500Principal().getEncoded()).toString();
	}

	/** Values of the named attribute (e.g. "CN") in DN order, or null when the DN has none. */
	public static String[] getItemFromDN(String item, String dn) {
		if (dn == null) {
			return null;
		}
		RDN[] rdns = new X500Name(dn).getRDNs(BCStyle.INSTANCE.attrNameToOID(item));
		if (rdns.length == 0) {
			return null;
		}
		String[] values = new String[rdns.length];
		for (int i = 0; i < rdns.length; i++) {
			ASN1Encodable value = rdns[i].getFirst().getValue();
			values[i] = value instanceof ASN1String ? ((ASN1String) value).getString() : value.toString();
		}
		return values;
	}
}
