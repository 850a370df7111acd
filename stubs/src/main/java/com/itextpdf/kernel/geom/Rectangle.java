// Replaces com.itextpdf.kernel.geom.Rectangle of iText 7 (AGPL, not used): a rectangle in PDF user space.
package com.itextpdf.kernel.geom;

public class Rectangle {

	private float x;
	private float y;
	private float width;
	private float height;

	public Rectangle(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
