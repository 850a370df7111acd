// Stands in for the maker's crypto library class of this name: RSA key pairs.
package cn.com.ixvolio.jcee.common.impl.key;

import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class KeyPairGenerator {

	public static KeyPair generateRSAKeyPair(int keySize) {
		try {
			java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
			generator.initialize(keySize, new SecureRandom());
			return generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
