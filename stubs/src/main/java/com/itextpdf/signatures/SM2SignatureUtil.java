// Replaces the SM2 extension's com.itextpdf.signatures.SM2SignatureUtil (not available): finds the signed
// signature fields of a PDF with PDFBox.
package com.itextpdf.signatures;

import com.itextpdf.kernel.pdf.PdfDocument;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;

public class SM2SignatureUtil {

	private PdfDocument document;

	public SM2SignatureUtil(PdfDocument document) {
		this.document = document;
	}

	/** Fully qualified names of the signature fields that hold a signature, in field order. */
	public List<String> getSignatureNames() throws IOException {
		List<String> names = new ArrayList<>();
		for (PDSignatureField field : document.getPDDocument().getSignatureFields()) {
			if (field.getSignature() != null) {
				names.add(field.getFullyQualifiedName());
			}
		}
		return names;
	}

	/** The signature of the named field, with the bytes its byte range covers in the file as read. */
	public SM2PdfPKCS7 verifySignature(String name) throws IOException, GeneralSecurityException {
		byte[] pdf = document.getReader().getBytes();
		PDSignature signature = ((PDSignatureField) document.getPDDocument().getDocumentCatalog().getAcroForm().getField(name)).getSignature();
		return new SM2PdfPKCS7(signature.getContents(pdf), signature.getSignedContent(pdf));
	}
}
