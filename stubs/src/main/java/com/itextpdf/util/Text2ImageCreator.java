// Replaces com.itextpdf.util.Text2ImageCreator of the SM2 extension (not available): draws a printed
// name stamp (red text in a red frame on a transparent ground) with java.awt.
package com.itextpdf.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Text2ImageCreator {

	private static final int FONT_SIZE = 48;
	private static final int PADDING = 12;

	/** PNG bytes of the text. */
	public static byte[] createImage(String text) throws IOException {
		Font font = new Font(Font.SERIF, Font.BOLD, FONT_SIZE);
		Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
		FontMetrics metrics = probe.getFontMetrics(font);
		probe.dispose();
		int width = metrics.stringWidth(text) + 2 * PADDING;
		int height = metrics.getHeight() + 2 * PADDING;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.RED);
		g.setStroke(new BasicStroke(4));
		g.drawRect(2, 2, width - 4, height - 4);
		g.setFont(font);
		g.drawString(text, PADDING, PADDING + metrics.getAscent());
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
