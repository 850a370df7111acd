/*
 * Stand-in for the JDK 6 internal com.sun.image.codec.jpeg.ImageFormatException, which jcaptcha 1.0
 * still names and no JDK 17 module holds.
 */
package com.sun.image.codec.jpeg;

public class ImageFormatException extends RuntimeException {

	public ImageFormatException(String message) {
		super(message);
	}
}
