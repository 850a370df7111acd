// Replaces the SM2 extension's com.itextpdf.signatures.RSAPrivateKeySignature (not available): SHA256withRSA with a local key.
package com.itextpdf.signatures;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;

public class RSAPrivateKeySignature implements IExternalSignature {

	private PrivateKey privateKey;

	public RSAPrivateKeySignature(PrivateKey privateKey) {
		this.privateKey = privateKey;
	}

	@Override
	public String getHashAlgorithm() {
		return "SHA256";
	}

	@Override
	public String getEncryptionAlgorithm() {
		return "RSA";
	}

	@Override
	public byte[] sign(byte[] message) throws GeneralSecurityException {
		Signature signature = Signature.getInstance("SHA256withRSA", BouncyCastleDigest.BC);
		signature.initSign(privateKey);
		signature.update(message);
		return signature.sign();
	}
}
