// Replaces com.itextpdf.signatures.IExternalDigest of iText 7 (AGPL, not used).
package com.itextpdf.signatures;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

public interface IExternalDigest {

	MessageDigest getMessageDigest(String hashAlgorithm) throws GeneralSecurityException;
}
