// Replaces the SM2 extension's com.itextpdf.signatures.PCSClientPrivateKeySignature (not available):
// the signature is made by the PCS signing server through its client (stubs com.syan.netonej).
package com.itextpdf.signatures;

import com.syan.netonej.exception.NetonejExcepption;
import com.syan.netonej.http.client.PCSClient;
import com.syan.netonej.http.entity.NetonePCS;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.SignatureException;

public class PCSClientPrivateKeySignature implements IExternalSignature {

	private String serviceUrl;
	private String keyID;
	private String keyPin;
	private String hashAlgorithm;
	private String encryptionAlgorithm;

	/**
	 * @param serviceUrl          http://host:port of the PCS server
	 * @param hashAlgorithm       digest the server applies (sha256 / sm3)
	 * @param encryptionAlgorithm key algorithm of the server key
	 */
	public PCSClientPrivateKeySignature(String serviceUrl, String keyID, String keyPin, String hashAlgorithm, String encryptionAlgorithm) {
		this.serviceUrl = serviceUrl;
		this.keyID = keyID;
		this.keyPin = keyPin;
		this.hashAlgorithm = hashAlgorithm;
		this.encryptionAlgorithm = encryptionAlgorithm;
	}

	@Override
	public String getHashAlgorithm() {
		return hashAlgorithm;
	}

	@Override
	public String getEncryptionAlgorithm() {
		return encryptionAlgorithm;
	}

	@Override
	public byte[] sign(byte[] message) throws GeneralSecurityException {
		try {
			URL url = new URL(serviceUrl);
			NetonePCS result = new PCSClient(url.getHost(), String.valueOf(url.getPort())).createPKCS1Signature(keyID, keyPin, "kid", message, "0", "");
			if (200 != result.getStatusCode()) {
				throw new SignatureException("PCS签名失败，错误代码:" + result.getStatusCode() + "，错误信息：" + result.getStatusCodeMessage());
			}
			return result.getEncoded();
		} catch (NetonejExcepption | MalformedURLException e) {
			throw new SignatureException("PCS签名失败：" + e.getMessage(), e);
		}
	}
}
