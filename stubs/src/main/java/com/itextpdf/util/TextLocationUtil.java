// Replaces com.itextpdf.util.TextLocationUtil of the SM2 extension (not available): finds a keyword on a
// page with PDFBox's PDFTextStripper.
package com.itextpdf.util;

import com.itextpdf.kernel.pdf.PdfPage;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

public class TextLocationUtil {

	/**
	 * Where keyword first occurs on the page: {x of its first character, y of the middle of its line},
	 * in PDF user space (origin bottom left); null when the page does not contain it.
	 */
	public static float[] getLocation(PdfPage page, String keyword) {
		final StringBuilder text = new StringBuilder();
		final List<TextPosition> positions = new ArrayList<>();
		try {
			PDFTextStripper stripper = new PDFTextStripper() {
				@Override
				protected void writeString(String string, List<TextPosition> textPositions) {
					for (TextPosition position : textPositions) {
						String unicode = position.getUnicode();
						for (int i = 0; i < unicode.length(); i++) {
							text.append(unicode.charAt(i));
							positions.add(position);
						}
					}
				}
			};
			PDDocument document = page.getPDDocument();
			int pageNumber = document.getPages().indexOf(page.getPDPage()) + 1;
			stripper.setStartPage(pageNumber);
			stripper.setEndPage(pageNumber);
			stripper.writeText(document, new StringWriter());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		int index = text.indexOf(keyword);
		if (index < 0) {
			return null;
		}
		TextPosition first = positions.get(index);
		return new float[] {first.getXDirAdj(), first.getPageHeight() - first.getYDirAdj() + first.getHeightDir() / 2};
	}
}
