// Stands in for the maker's crypto library class of this name: an SM2 key pair.
package cn.com.ixvolio.jcee.common.impl.security;

import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.spongycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;

public class SM2BCKeyPair {

	private final BCECPublicKey publicKey;

	private final BCECPrivateKey privateKey;

	public SM2BCKeyPair(BCECPublicKey publicKey, BCECPrivateKey privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public BCECPublicKey getBCECPublicKey() {
		return publicKey;
	}

	public BCECPrivateKey getBCECPrivateKey() {
		return privateKey;
	}
}
