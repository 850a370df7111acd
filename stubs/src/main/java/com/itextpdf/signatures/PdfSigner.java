// Replaces com.itextpdf.signatures.PdfSigner of iText 7 (AGPL, not used): the constants the seal service
// names; the signing itself is in SM2PdfSigner.
package com.itextpdf.signatures;

public class PdfSigner {

	public static final int NOT_CERTIFIED = 0;

	public enum CryptoStandard {
		CMS
	}
}
