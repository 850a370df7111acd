/*
 * Stand-in for the JDK 6 internal com.sun.image.codec.jpeg.JPEGImageEncoder, which jcaptcha 1.0
 * still names and no JDK 17 module holds.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;

public interface JPEGImageEncoder {

	void encode(BufferedImage image) throws IOException;
}
