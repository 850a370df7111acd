// Replaces com.itextpdf.kernel.pdf.PdfDocument of iText 7 (AGPL, not used): a PDFBox document over the reader's bytes.
package com.itextpdf.kernel.pdf;

import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;

/**
 * Unlike iText, this stub has no close(); close the PDFBox document from getPDDocument() instead.
 */
public class PdfDocument {

	private PdfReader reader;
	private PDDocument document;

	public PdfDocument(PdfReader reader) throws IOException {
		this.reader = reader;
		this.document = PDDocument.load(reader.getBytes());
	}

	public PdfPage getLastPage() {
		return new PdfPage(document, document.getPage(document.getNumberOfPages() - 1));
	}

	public int getPageNumber(PdfPage page) {
		return document.getPages().indexOf(page.getPDPage()) + 1;
	}

	public PdfReader getReader() {
		return reader;
	}

	public PDDocument getPDDocument() {
		return document;
	}
}
