// Stands in for the maker's crypto library class of this name: a JCA Signature of the BouncyCastle
// provider. "ECDSASM2withSM3" is SM2 signing over SM3 (GB/T 32918) with the SM2 user id.
package cn.com.ixvolio.jcee.common.impl;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

import org.bouncycastle.jcajce.spec.SM2ParameterSpec;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.interfaces.ECPublicKey;

public class SparkSignature {

	private static final BouncyCastleProvider PROVIDER = new BouncyCastleProvider();

	private final Signature signature;

	private byte[] userID;

	private SparkSignature(Signature signature) {
		this.signature = signature;
	}

	public static SparkSignature getInstance(String algorithm) throws NoSuchAlgorithmException {
		String name = "ECDSASM2withSM3".equalsIgnoreCase(algorithm) ? "SM3withSM2" : algorithm;
		return new SparkSignature(Signature.getInstance(name, PROVIDER));
	}

	/**
	 * Sets the SM2 user id; null keeps the default id "1234567812345678". The Z value is computed
	 * by the provider from the key being used, which is the key pair of this public key.
	 */
	public void initUserID(byte[] userID, ECPublicKey publicKey) {
		this.userID = userID;
	}

	public void initSign(PrivateKey privateKey) throws GeneralSecurityException {
		setUserID();
		signature.initSign(privateKey);
	}

	public void initVerify(X509Certificate certificate) throws GeneralSecurityException {
		setUserID();
		signature.initVerify(certificate);
	}

	public void update(byte[] data) throws SignatureException {
		signature.update(data);
	}

	public byte[] sign() throws SignatureException {
		return signature.sign();
	}

	public boolean verify(byte[] signatureValue) throws SignatureException {
		return signature.verify(signatureValue);
	}

	private void setUserID() throws GeneralSecurityException {
		if (userID != null) {
			signature.setParameter(new SM2ParameterSpec(userID));
		}
	}
}
