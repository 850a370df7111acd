/*
 * Base for the seal generators: a subclass draws its own image in generate and returns PNG bytes.
 * Two helpers are shared. One builds the points of a five-pointed star centred on the origin,
 * which the caller then moves into place. The other encodes a BufferedImage as PNG with a 300 DPI
 * physical-size chunk, so the printed size of a seal follows from its pixel size.
 */
package cn.com.ixvolio.sealx;

import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * 电子印章图片的基类
 */
public abstract class AbstractSeal {

	/**
	 * 生成印章图片
	 *
	 * @param name
	 *            印章名称（用途）
	 * @param firmName
	 *            单位名称
	 * @return PNG格式的图片
	 * @throws IOException
	 */
	public abstract byte[] generate(String name, String firmName) throws IOException;

	/**
	 * 以原点为中心、尖角朝上的五角星
	 *
	 * @param radius
	 *            外接圆半径
	 */
	protected Polygon getPentaclePoints(float radius) {
		// 内顶点半径与外顶点半径之比
		double innerRadius = radius * Math.sin(Math.toRadians(18)) / Math.sin(Math.toRadians(54));
		// The ten points alternate between outer tips (even i) and inner notches (odd i), 36
		// degrees apart. With radius 100 the inner radius is 100·sin18°/sin54° ≈ 38.2.
		Polygon polygon = new Polygon();
		for (int i = 0; i < 10; i++) {
			double r = (i % 2 == 0) ? radius : innerRadius;
			// Starting at -90 degrees puts the first tip straight up in screen coordinates, where
			// y grows downward. For example, i=0 gives (0,-100), and i=1 at -54 degrees gives
			// (22,-31) after rounding.
			double angle = Math.toRadians(-90 + 36 * i);
			// Coordinates are rounded to int because Polygon holds only integer points, so a small
			// radius gives a visibly coarse star.
			polygon.addPoint((int) Math.round(r * Math.cos(angle)), (int) Math.round(r * Math.sin(angle)));
		}
		return polygon;
	}

	/**
	 * 输出为标注300 DPI的PNG图片
	 */
	protected byte[] transfer300DPIImage(BufferedImage image) throws IOException {
		// Takes the first registered PNG writer; Iterator.next throws NoSuchElementException if
		// the runtime has none.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("png").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// Starts from the writer's default metadata for this image's type, so merging the pHYs
		// node below changes only the physical size and leaves the colour settings as they were.
		IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);

		// 300 DPI 即每米 11811 像素
		String pixelsPerMeter = String.valueOf(Math.round(300 / 0.0254));
		IIOMetadataNode physical = new IIOMetadataNode("pHYs");
		physical.setAttribute("pixelsPerUnitXAxis", pixelsPerMeter);
		physical.setAttribute("pixelsPerUnitYAxis", pixelsPerMeter);
		physical.setAttribute("unitSpecifier", "meter");
		// The root must carry the native PNG metadata format name, because mergeTree accepts a
		// tree only in a format the metadata object supports.
		IIOMetadataNode root = new IIOMetadataNode("javax_imageio_png_1.0");
		root.appendChild(physical);
		metadata.mergeTree("javax_imageio_png_1.0", root);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The bytes reach baos only through this stream, which may buffer them until it is closed.
		ImageOutputStream ios = ImageIO.createImageOutputStream(baos);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(image, null, metadata), param);
		} finally {
			ios.close();
			writer.dispose();
		}
		// Read only after ios.close has flushed everything into baos; reading it earlier could
		// return a truncated PNG.
		return baos.toByteArray();
	}
}
