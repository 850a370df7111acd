// Replaces com.itextpdf.kernel.pdf.PdfPage of iText 7 (AGPL, not used): a PDFBox page.
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.Rectangle;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

public class PdfPage {

	private PDDocument document;
	private PDPage page;

	PdfPage(PDDocument document, PDPage page) {
		this.document = document;
		this.page = page;
	}

	/** The media box, turned by the page's /Rotate (width and height swap at 90 and 270 degrees). */
	public Rectangle getPageSizeWithRotation() {
		PDRectangle box = page.getMediaBox();
		if (page.getRotation() % 180 == 0) {
			return new Rectangle(box.getLowerLeftX(), box.getLowerLeftY(), box.getWidth(), box.getHeight());
		}
		return new Rectangle(box.getLowerLeftY(), box.getLowerLeftX(), box.getHeight(), box.getWidth());
	}

	public PDDocument getPDDocument() {
		return document;
	}

	public PDPage getPDPage() {
		return page;
	}
}
