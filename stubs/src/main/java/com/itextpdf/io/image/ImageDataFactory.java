// Replaces com.itextpdf.io.image.ImageDataFactory of iText 7 (AGPL, not used): reads the size with javax.imageio.
package com.itextpdf.io.image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageDataFactory {

	public static ImageData create(byte[] bytes) throws IOException {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
		if (image == null) {
			throw new IOException("unsupported image format");
		}
		return new ImageData(bytes, image.getWidth(), image.getHeight());
	}
}
