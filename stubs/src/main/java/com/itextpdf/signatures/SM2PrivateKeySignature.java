// Replaces the SM2 extension's com.itextpdf.signatures.SM2PrivateKeySignature (not available): SM3withSM2 with a local key.
package com.itextpdf.signatures;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;

public class SM2PrivateKeySignature implements IExternalSignature {

	private PrivateKey privateKey;

	/** The certificate is not needed: BouncyCastle derives the public point for the SM2 Z value from the key. */
	public SM2PrivateKeySignature(PrivateKey privateKey, X509Certificate certificate) {
		this.privateKey = privateKey;
	}

	@Override
	public String getHashAlgorithm() {
		return "SM3";
	}

	@Override
	public String getEncryptionAlgorithm() {
		return "SM2";
	}

	@Override
	public byte[] sign(byte[] message) throws GeneralSecurityException {
		Signature signature = Signature.getInstance("SM3withSM2", BouncyCastleDigest.BC);
		signature.initSign(privateKey);
		signature.update(message);
		return signature.sign();
	}
}
