// Stands in for the maker's crypto library class of this name: SM2 key pairs on sm2p256v1 made by
// the SpongyCastle provider.
package cn.com.ixvolio.jcee.common.impl.security;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.spec.ECGenParameterSpec;

import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.spongycastle.jce.provider.BouncyCastleProvider;

public class SM2BCKeyPairGenerator {

	private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

	public static SM2BCKeyPair generateKeyPair() throws IOException {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", PROVIDER);
			generator.initialize(new ECGenParameterSpec("sm2p256v1"), new SecureRandom());
			KeyPair keyPair = generator.generateKeyPair();
			return new SM2BCKeyPair((BCECPublicKey) keyPair.getPublic(), (BCECPrivateKey) keyPair.getPrivate());
		} catch (GeneralSecurityException e) {
			throw new IOException("SM2 key pair generation failed: " + e.getMessage(), e);
		}
	}
}
