// Replaces com.itextpdf.kernel.pdf.PdfName of iText 7 (AGPL, not used): the two names the seal service uses.
package com.itextpdf.kernel.pdf;

public class PdfName {

	public static final PdfName Adobe_PPKLite = new PdfName("Adobe.PPKLite");
	public static final PdfName Adbe_pkcs7_detached = new PdfName("adbe.pkcs7.detached");

	private String value;

	private PdfName(String value) {
		this.value = value;
	}
}
