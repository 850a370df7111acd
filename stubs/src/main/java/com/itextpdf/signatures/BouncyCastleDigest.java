// Replaces com.itextpdf.signatures.BouncyCastleDigest of iText 7 (AGPL, not used): digests of the BouncyCastle provider.
package com.itextpdf.signatures;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class BouncyCastleDigest implements IExternalDigest {

	static final Provider BC = new BouncyCastleProvider();

	@Override
	public MessageDigest getMessageDigest(String hashAlgorithm) throws GeneralSecurityException {
		return MessageDigest.getInstance(hashAlgorithm, BC);
	}
}
