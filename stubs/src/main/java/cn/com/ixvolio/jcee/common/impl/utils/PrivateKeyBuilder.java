// Stands in for the maker's crypto library class of this name: private keys from PKCS#8.
package cn.com.ixvolio.jcee.common.impl.utils;

import cn.com.ixvolio.jcee.common.impl.key.SparkECPrivateKey;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

public class PrivateKeyBuilder {

	private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

	/** Any PKCS#8 private key (RSA, EC) given as Base64. */
	public static PrivateKey buildPrivateKey(String b64PrivateKey) throws IOException {
		PrivateKeyInfo keyInfo = PrivateKeyInfo.getInstance(Base64.decodeBase64(b64PrivateKey));
		return new JcaPEMKeyConverter().setProvider(PROVIDER).getPrivateKey(keyInfo);
	}

	public static SparkECPrivateKey buildSparkECPrivateKey(String b64PrivateKey) throws GeneralSecurityException {
		return buildSparkECPrivateKey(Base64.decodeBase64(b64PrivateKey));
	}

	public static SparkECPrivateKey buildSparkECPrivateKey(byte[] pkcs8) throws GeneralSecurityException {
		return new SparkECPrivateKey(pkcs8);
	}
}
