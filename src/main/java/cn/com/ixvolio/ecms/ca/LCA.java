/*
 * Contract for a certificate issuer: initialize with a Base64 CA certificate and a signer, then
 * issue certificates from CSR bytes.
 */
package cn.com.ixvolio.ecms.ca;

import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.operator.ContentSigner;

public interface LCA {

	public void initCACertificate(String b64Certificate,ContentSigner contentSigner) throws Exception;
	
	public X509Certificate issue(byte[] csr,List<Extension> extensions,Integer validity,Integer keyUsage) throws Exception;
}
