// Replaces com.itextpdf.kernel.pdf.StampingProperties of iText 7 (AGPL, not used).
package com.itextpdf.kernel.pdf;

public class StampingProperties {

	/** The signer of these stubs always writes an incremental update, which is what append mode asks for. */
	public StampingProperties useAppendMode() {
		return this;
	}
}
