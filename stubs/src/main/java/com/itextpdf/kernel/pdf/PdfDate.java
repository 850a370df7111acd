// Replaces com.itextpdf.kernel.pdf.PdfDate of iText 7 (AGPL, not used): a date for a signature dictionary.
package com.itextpdf.kernel.pdf;

import java.util.Calendar;

public class PdfDate {

	private Calendar calendar;

	public PdfDate(Calendar calendar) {
		this.calendar = calendar;
	}
}
