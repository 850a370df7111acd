/*
 * Renders a round red seal to image bytes: a filled five-pointed star at the center, an outer
 * ring, an optional name line below the star, and the firm name placed character by character
 * along an arc. generate first calls adjustDisplayParameters, which stores a firm font and a
 * baseline offset in fields based on the name length. drawSeal then reads those fields, so this
 * order is required. The constructor doubles every size for the large variant, and the
 * high-definition flag chooses how the finished image becomes bytes.
 */
package cn.com.ixvolio.sealx;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * 单位电子签章
 */
public class SOESeal extends AbstractSeal {
	// 名称相对中心的纵向偏移
	private int nameOffset = 62;
	/**
	 * Canvas size of the drawing. generate adds a 1-pixel margin on each side, so the default
	 * image is 250 by 250.
	 */
	private int width = 248;
	private int height = 248;
	// 印章外圆半径
	private int circleRadius = 120;
	// 五角星半径
	private float polygonRadius = 38.0F;
	// 单位名称所占角度
	private final float firmAngle = 120.0F;
	private Color nameColor = Color.RED;
	private Color firmColor = Color.RED;
	private final String defaultFontName = "Source Han Serif CN";
	private int nameFontSize = 25;
	private Font nameFont = new Font(defaultFontName, Font.BOLD, nameFontSize);
	private int firmFontSize = 40;
	private Font firmFont = new Font(defaultFontName, Font.BOLD, firmFontSize);
	// 单位名称字符的横向缩放比例
	private final float firmScale = 0.65F;
	private float borderWidth = 6.5F;
	private final Color borderColor = Color.RED;
	private float signBorderWidth = 3.0F;
	private final Color signBorderColor = Color.RED;
	private final Color signFillColor = Color.RED;
	private int firmNameCoordinateY = 0;
	// 是否是大尺寸
	private boolean largeImage = false;
	// 是否为高清印章
	private boolean highDefinition = false;

	/**
	 * Every size field is doubled before the fonts are built. The field initializers created the
	 * fonts from the unscaled sizes, so they have to be rebuilt here. Example: circleRadius 120
	 * becomes 240 and width 248 becomes 496.
	 */
	public SOESeal(boolean largeImage) {
		this.largeImage = largeImage;

		if (this.largeImage) {
			nameOffset *= 2;
			width *= 2;
			height *= 2;
			circleRadius *= 2;
			polygonRadius *= 2;
			borderWidth *= 2;
			signBorderWidth *= 2;
			nameFontSize *= 2;
			firmFontSize *= 2;
		}

		this.nameFont = new Font(defaultFontName, Font.BOLD, nameFontSize);
		this.firmFont = new Font(defaultFontName, Font.BOLD, firmFontSize);
	}


	public SOESeal() {
		this(false);
	}

	/**
	 * 设置是否为高清的印章
	 *
	 * @param highDefinition
	 *            true为高清，false为非高清
	 */
	public void setHighDefinition(boolean highDefinition) {
		this.highDefinition = highDefinition;
	}

	@Override
	public byte[] generate(String name, String firmName) throws IOException {
		byte[] sealImage = null;

		// Must run before drawSeal because it overwrites firmFont and firmNameCoordinateY for this
		// firmName. It calls firmName.length(), so firmName must not be null.
		adjustDisplayParameters(firmName);

		// 以间隙为边宽，计算边长
		int margin = 1;

		// The image is one margin wider than the drawing on every side, and the graphics are then
		// shifted by that margin, so drawing coordinates 0..width land inside the border pixels.
		BufferedImage image = new BufferedImage(width + margin * 2, height + margin * 2, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = image.createGraphics();

		// 绘制偏移
		g2d.translate(margin, margin);
		drawSeal(g2d, name, firmName);
		g2d.dispose();

		// Only the encoding step differs. The non-high-definition branch writes the ARGB image as
		// PNG into memory and returns its bytes.
		if (this.highDefinition) {
			sealImage = transfer300DPIImage(image);
		} else {
			// 输出为字节数组
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ImageIO.write(image, "png", baos);

			sealImage = baos.toByteArray();
			baos.close();
		}

		return sealImage;
	}

	/**
	 * 画印章
	 *
	 * @param g2d
	 * @param name
	 * @param firmName
	 */
	private void drawSeal(Graphics2D g2d, String name, String firmName) {
		if (g2d == null)
			throw new NullPointerException("Graphics2D object should not be null");

		// After these hints the origin moves to the canvas center, (124,124) by default, so every
		// later coordinate is relative to the seal center.
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);

		// 以中心为中心点坐标
		g2d.translate(width / 2, height / 2);

		// 绘制中心五角星
		Polygon polygon = getPentaclePoints(polygonRadius);

		if (signFillColor != null) {
			g2d.setColor(signFillColor);
			g2d.fill(polygon);
		}

		// 填充五角星border
		g2d.setStroke(new BasicStroke(signBorderWidth));
		g2d.setColor(signBorderColor);
		g2d.draw(polygon);

		// 印章border
		Stroke stroke = g2d.getStroke();

		g2d.setColor(borderColor);
		g2d.setStroke(new BasicStroke(borderWidth));
		// The stroke is centered on the path, so with radius 120 and width 6.5 the ring reaches
		// 123.25 from the center, still inside the half-width of 124. The large variant gives 240
		// + 6.5 = 246.5 against 248.
		g2d.drawOval(-circleRadius, -circleRadius, 2 * circleRadius, 2 * circleRadius);

		g2d.setStroke(stroke);

		// draw name
		if (name != null) {
			g2d.setFont(nameFont);
			g2d.setColor(nameColor);

			FontMetrics fm = g2d.getFontMetrics();

			int textWidth = fm.stringWidth(name);
			// drawString takes a baseline y, so ascent minus half the line height roughly centers
			// the text on y = 0 before nameOffset (62, or 124 when large) moves it below the star.
			int textY = fm.getAscent() - fm.getHeight() / 2;

			g2d.drawString(name, -textWidth / 2, textY + nameOffset);
		}

		// draw firmName
		g2d.setFont(firmFont);
		g2d.setColor(firmColor);

		FontMetrics fm = g2d.getFontMetrics();

		// radius - fontHeight + 32 is each character's distance from the center along its ray: 120
		// - 113 + 32 = 39 by default. The constant is not scaled, so the large variant gives 240 -
		// 81 = 159.
		int fontHeight = 113;
		// 字符数
		int count = firmName.length();
		// 半径
		int radius = circleRadius;
		// 角度间隔
		float angle = 240.0F / (count - 1);
		// 初始角度
		float start = 90 + firmAngle / 2;

		// Characters start at 90 + firmAngle/2 = 150° and step by 240/(count-1), so the last one
		// sits at 390°. With 18 characters the step is about 14.1°. In Java2D's y-down space
		// positive angles turn clockwise, so the arc runs from lower left over the top to lower
		// right. The spread assumes at least two characters.
		double rightAngle = Math.toRadians(90);
		// 将字符串转为字符数组，一次读取
		char[] chars = firmName.toCharArray();

		for (int i = 0; i < count; i++) {
			char c = chars[i];
			// 求出原点到当前字符字串绘制的x轴前端的距离(宽)
			int cw = fm.charWidth(chars[i]);

			// 当前角度
			float itemAngle = start + angle * i;
			double radians = Math.toRadians(itemAngle);

			// 绘制偏移角度
			g2d.rotate(radians);
			// After rotating to the character's angle, the translate moves along its ray. The
			// extra 90° turn makes the baseline tangent to the circle, with negative y pointing
			// away from the center, so a negative firmNameCoordinateY pushes the glyph outward.
			g2d.translate(radius - fontHeight + 32, 0);
			g2d.rotate(rightAngle);
			// The x offset -cw/2 is given in scaled space, so the offset and the glyph width both
			// shrink to 65%, and the narrowed character stays centered on its ray.
			g2d.scale(firmScale, 1);
			g2d.drawString(String.valueOf(c), -cw / 2, firmNameCoordinateY);
			// Each transform is undone in reverse order, so the next character starts again from
			// the centered, unrotated frame.
			g2d.scale(1 / firmScale, 1);
			g2d.rotate(-rightAngle);
			g2d.translate(-(radius - fontHeight + 32), 0);
			// 逆时针旋转原来的角度
			g2d.rotate(-radians);
		}
	}

	/**
	 * 根据字数调整单位名称的字体大小和纵向位置
	 *
	 * @param firmName
	 *            单位名称
	 */
	private void adjustDisplayParameters(String firmName) {
		// range is the name length beyond 18. For example, 20 characters give 2 and 10 characters
		// give -8.
		int range = firmName.length() - 18;
		int ycor = 0;
		int firmFontSize = 0;
		// For up to 30 characters the font shrinks by one point per extra character: 20 characters
		// give font 30, ycor -12 and a coordinate of -6. Beyond 30 it shrinks half as fast: 36
		// characters give range 18, ycor -25, font 17 and a coordinate of -12, since integer
		// division truncates toward zero.
		if (range <= 12) {
			ycor = -1 * range - 10;
			firmFontSize = 32 - range;
			firmNameCoordinateY = ycor / 2;
		} else {
			ycor = -1 * (12 + (range - 12) / 2) - 10;
			firmFontSize = 20 - (range - 12) / 2;
			firmNameCoordinateY = ycor / 2;
		}

		// 放大2倍
		if (this.largeImage) {
			// The large variant doubles both the font and the offset. The small variant instead
			// shifts the baseline a further 38 outward, so the 20-character example ends at -44.
			firmFont = new Font(defaultFontName, Font.BOLD, 2 * firmFontSize);
			firmNameCoordinateY *= 2;
		} else {
			firmFont = new Font(defaultFontName, Font.BOLD, firmFontSize);
			firmNameCoordinateY -= 38;
		}
	}
}
