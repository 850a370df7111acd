// Stands in for the maker's crypto library class of this name: PEM text to bare Base64.
package cn.com.ixvolio.jcee.utils;

public class PEMUtil {

	/** Drops the "-----BEGIN/END ...-----" lines and all white space. */
	public static String toBase64String(String pem) {
		StringBuilder b64 = new StringBuilder();
		for (String line : pem.split("\\r?\\n")) {
			if (!line.trim().startsWith("-----")) {
				b64.append(line.replaceAll("\\s", ""));
			}
		}
		return b64.toString();
	}
}
