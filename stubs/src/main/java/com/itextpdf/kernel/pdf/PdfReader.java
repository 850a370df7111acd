// Replaces com.itextpdf.kernel.pdf.PdfReader of iText 7 (AGPL, not used): keeps the PDF bytes for PDFBox.
package com.itextpdf.kernel.pdf;

import java.io.IOException;
import java.io.InputStream;

import org.apache.pdfbox.io.IOUtils;

public class PdfReader {

	private byte[] bytes;

	public PdfReader(InputStream in) throws IOException {
		this.bytes = IOUtils.toByteArray(in);
	}

	public byte[] getBytes() {
		return bytes;
	}
}
