// Stands in for the maker's crypto library class of this name: hexadecimal text and bytes.
package cn.com.ixvolio.jcee.utils;

import org.apache.commons.codec.binary.Hex;

public class StringConverter {

	/** Upper-case hexadecimal of the bytes. */
	public static String toHexadecimal(byte[] data) {
		return Hex.encodeHexString(data, false);
	}

	/** Bytes of a hexadecimal string; malformed text throws DecoderException (unchecked). */
	public static byte[] toBinary(String hex) {
		return org.bouncycastle.util.encoders.Hex.decode(hex);
	}
}
