// Replaces com.itextpdf.io.image.ImageData of iText 7 (AGPL, not used): the image bytes and their pixel size.
package com.itextpdf.io.image;

public class ImageData {

	private byte[] data;
	private float width;
	private float height;

	ImageData(byte[] data, float width, float height) {
		this.data = data;
		this.width = width;
		this.height = height;
	}

	public byte[] getData() {
		return data;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
