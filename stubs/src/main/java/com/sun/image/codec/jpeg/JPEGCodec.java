/*
 * Stand-in for the JDK 6 internal com.sun.image.codec.jpeg.JPEGCodec, which jcaptcha 1.0 uses when
 * it serializes a captcha image; hands on to javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(final OutputStream out) {
		return image -> ImageIO.write(image, "jpg", out);
	}

	public static JPEGImageDecoder createJPEGDecoder(final InputStream in) {
		return () -> ImageIO.read(in);
	}
}
