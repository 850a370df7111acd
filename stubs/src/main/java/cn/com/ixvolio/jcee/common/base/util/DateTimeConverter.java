// Stands in for the maker's crypto library class of this name: date formatting.
package cn.com.ixvolio.jcee.common.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeConverter {

	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String formatDate(long millis, String pattern) {
		return formatDate(new Date(millis), pattern);
	}
}
