// Replaces com.itextpdf.signatures.PdfSignature of iText 7 (AGPL, not used): the values of a signature
// dictionary (SM2PdfSigner writes its own dictionary through PDFBox).
package com.itextpdf.signatures;

import com.itextpdf.kernel.pdf.PdfDate;
import com.itextpdf.kernel.pdf.PdfName;

public class PdfSignature {

	private PdfName filter;
	private PdfName subFilter;
	private PdfDate date;

	public PdfSignature(PdfName filter, PdfName subFilter) {
		this.filter = filter;
		this.subFilter = subFilter;
	}

	public void setDate(PdfDate date) {
		this.date = date;
	}
}
