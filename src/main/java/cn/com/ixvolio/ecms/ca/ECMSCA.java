/*
 * Issues end-entity X.509 certificates from a PKCS#10 request, signed by whatever ContentSigner
 * was supplied in initCACertificate. initCACertificate must run first, since issue reads the
 * issuer certificate and signer it stores. Each certificate gets a random serial, a validity
 * window counted in minutes from now, fixed key-identifier and non-CA basic-constraint extensions,
 * any caller extensions and a critical key-usage extension.
 */
package cn.com.ixvolio.ecms.ca;

import cn.com.ixvolio.util.SM2CertUtil;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.util.encoders.Base64;

public class ECMSCA implements LCA {
	//颁发者证书
	private X509Certificate issuerCertificate;
	//内容签名器
	private ContentSigner contentSigner;

	@Override
	public void initCACertificate(String b64Certificate, ContentSigner contentSigner)
			throws Exception {
		issuerCertificate = SM2CertUtil.getX509Certificate(Base64.decode(b64Certificate));
		this.contentSigner = contentSigner;
	}

	
	/**
	 * Builds a non-negative serial from two random longs: the high value shifted left 32 bits plus
	 * the low value, so high=1 and low=5 give 4294967301.
	 */
	public BigInteger genSerialNumber()	throws Exception {
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG");

		BigInteger high = BigInteger.valueOf(random.nextLong()).abs();
		BigInteger low = BigInteger.valueOf(random.nextLong()).abs();
       
		return low.add(high.shiftLeft(32));
	}
	
	/**
	 * 颁发证书
	 */
	@Override
	public X509Certificate issue(byte[] csr,List<org.bouncycastle.asn1.x509.Extension> extensions, Integer validity,Integer keyUsage) throws Exception {
        PKCS10CertificationRequest request = new PKCS10CertificationRequest(csr);
        SubjectPublicKeyInfo subPub = request.getSubjectPublicKeyInfo();
        X500Name DN = request.getSubject();
        // The issuer name is rebuilt from the string form of the CA certificate's subject DN.
        X500Name issuerDN = new X500Name(issuerCertificate.getSubjectDN().toString());
        Calendar calendar = Calendar.getInstance();
		Date notBefore = calendar.getTime();
		
	    //根据分钟来设置证书有效期
	     calendar.add(Calendar.MINUTE, validity);
	     Date notAfter = calendar.getTime();
        
        X509v3CertificateBuilder v3CertGen = new X509v3CertificateBuilder(
        		 issuerDN, // 颁发者：即上级证书主体
                 genSerialNumber(), // 序列号
                 notBefore, // 有效期"自"
                 notAfter, // 有效期"至"
                 DN, // 实体的主体
                 subPub); // 实体的公钥



        JcaX509ExtensionUtils extUtils = new JcaX509ExtensionUtils();
        // 主题标识符
        v3CertGen.addExtension(org.bouncycastle.asn1.x509.Extension.subjectKeyIdentifier, false,
                extUtils.createSubjectKeyIdentifier(subPub));

        // 基本约束
        v3CertGen.addExtension(org.bouncycastle.asn1.x509.Extension.basicConstraints, true,
                new BasicConstraints(false));
        
        // 机构密钥标识符：颁发者公钥PKD
        v3CertGen.addExtension(org.bouncycastle.asn1.x509.Extension.authorityKeyIdentifier, false,
        		extUtils.createAuthorityKeyIdentifier(
                        SubjectPublicKeyInfo.getInstance(issuerCertificate.getPublicKey().getEncoded())));

        // Caller extensions are added after the three fixed ones and before key usage; the builder
        // rejects an OID added twice, so they must not repeat those OIDs.
        if(extensions!=null && extensions.size()>0){
        	for(org.bouncycastle.asn1.x509.Extension ext:extensions){
        		 v3CertGen.addExtension(ext.getExtnId(), ext.isCritical(),ext.getExtnValue());
        	}
        }
        
		// keyUsage
        v3CertGen.addExtension(org.bouncycastle.asn1.x509.Extension.keyUsage, true,new KeyUsage(keyUsage));
        
        return new JcaX509CertificateConverter().setProvider(new BouncyCastleProvider())
                .getCertificate(v3CertGen.build(contentSigner));
    }
}
