// Replaces com.itextpdf.signatures.PdfSignatureAppearance of iText 7 (AGPL, not used): what SM2PdfSigner
// writes into the signature dictionary and draws in the signature widget.
package com.itextpdf.signatures;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.kernel.geom.Rectangle;

import java.security.cert.Certificate;

public class PdfSignatureAppearance {

	/** Only the graphic (the stamp image, filling the widget rectangle) is drawn. */
	public enum RenderingMode {
		GRAPHIC
	}

	private String reason;
	private String location;
	private int pageNumber = 1;
	private Rectangle pageRect;
	private ImageData signatureGraphic;

	public PdfSignatureAppearance setReason(String reason) {
		this.reason = reason;
		return this;
	}

	public PdfSignatureAppearance setLocation(String location) {
		this.location = location;
		return this;
	}

	/** The certificate only feeds the text of description modes; the graphic mode shows none. */
	public PdfSignatureAppearance setCertificate(Certificate certificate) {
		return this;
	}

	public PdfSignatureAppearance setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
		return this;
	}

	public PdfSignatureAppearance setPageRect(Rectangle pageRect) {
		this.pageRect = pageRect;
		return this;
	}

	public PdfSignatureAppearance setRenderingMode(RenderingMode renderingMode) {
		return this;
	}

	public PdfSignatureAppearance setSignatureGraphic(ImageData signatureGraphic) {
		this.signatureGraphic = signatureGraphic;
		return this;
	}

	String getReason() {
		return reason;
	}

	String getLocation() {
		return location;
	}

	int getPageNumber() {
		return pageNumber;
	}

	Rectangle getPageRect() {
		return pageRect;
	}

	ImageData getSignatureGraphic() {
		return signatureGraphic;
	}
}
