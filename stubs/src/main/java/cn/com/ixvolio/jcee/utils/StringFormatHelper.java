// Stands in for the maker's crypto library class of this name: Base64 to PEM text.
package cn.com.ixvolio.jcee.utils;

public class StringFormatHelper {

	/** PEM labels by type; type 0 is a PKCS#10 certificate request. */
	private static final String[] LABELS = { "CERTIFICATE REQUEST" };

	public static String toPEMString(String b64, int type) {
		String label = LABELS[type];
		String body = b64.replaceAll("\\s", "");
		StringBuilder pem = new StringBuilder("-----BEGIN ").append(label).append("-----\n");
		for (int i = 0; i < body.length(); i += 64) {
			pem.append(body, i, Math.min(body.length(), i + 64)).append('\n');
		}
		return pem.append("-----END ").append(label).append("-----\n").toString();
	}
}
