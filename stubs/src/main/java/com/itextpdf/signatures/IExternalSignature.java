// Replaces com.itextpdf.signatures.IExternalSignature of iText 7 (AGPL, not used).
package com.itextpdf.signatures;

import java.security.GeneralSecurityException;

public interface IExternalSignature {

	/** Digest name, e.g. "SHA256" or "SM3". */
	String getHashAlgorithm();

	/** Key algorithm, "RSA" or "SM2". */
	String getEncryptionAlgorithm();

	/** Signs message (digest and signature in one step). */
	byte[] sign(byte[] message) throws GeneralSecurityException;
}
