// Stands in for the maker's crypto library class of this name: an EC private key read from
// PKCS#8, with the public key derived from it.
package cn.com.ixvolio.jcee.common.impl.key;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.spec.ECParameterSpec;
import org.spongycastle.jce.spec.ECPublicKeySpec;

public class SparkECPrivateKey {

	private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

	private final BCECPrivateKey privateKey;

	public SparkECPrivateKey(byte[] pkcs8) throws GeneralSecurityException {
		KeyFactory factory = KeyFactory.getInstance("EC", PROVIDER);
		this.privateKey = (BCECPrivateKey) factory.generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
	}

	public BCECPrivateKey getECPrivateKey() {
		return privateKey;
	}

	/** Public key Q = d * G on the private key's curve. */
	public BCECPublicKey getECPublicKey() {
		ECParameterSpec spec = privateKey.getParameters();
		ECPublicKeySpec keySpec = new ECPublicKeySpec(spec.getG().multiply(privateKey.getD()).normalize(), spec);
		return new BCECPublicKey("EC", keySpec, BouncyCastleProvider.CONFIGURATION);
	}
}
