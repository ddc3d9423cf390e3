package net.selvotro.feather;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import net.minecraft.class_276;

import org.jetbrains.annotations.NotNull;
import org.lwjgl.opengl.GL11;

/**
 * Utility class for capturing textures and framebuffers to Java images.
 *
 * <p>Supported captures:
 * <ul>
 *   <li>RhiTexture capture - Capture textures directly</li>
 *   <li>Framebuffer capture - Capture GPU framebuffers</li>
 *   <li>Partial capture - Capture regions instead of the full framebuffer</li>
 * </ul>
 *
 * <p><b>Buffer conversion notes:</b>
 * <ul>
 *   <li>{@link #toImage} - use the {@code (x + y*width)*4} coordinate formula and preserve source
 *       orientation</li>
 *   <li>{@link #toImageFlipped} - use the {@code (x + y*width)*4} coordinate formula and flip Y</li>
 * </ul>
 *
 * @see ScreenshotCapture
 * @see RhiTexture
 */
public class TextureCapture {

	/**
	 * Returns the four pack values it replaced, in the order alignment, row length, skip rows,
	 * skip pixels, so restorePixelStore can put them back. On non-OpenGL devices it returns null
	 * and leaves the state untouched.
	 */
	private static int[] setPixelStore() {
		if (!DebugFlags.isOpenGl()) {
			return null;
		}
		final int[] prev = new int[4];
		prev[0] = GL11.glGetInteger(GL11.GL_PACK_ALIGNMENT);
		prev[1] = GL11.glGetInteger(GL11.GL_PACK_ROW_LENGTH);
		prev[2] = GL11.glGetInteger(GL11.GL_PACK_SKIP_ROWS);
		prev[3] = GL11.glGetInteger(GL11.GL_PACK_SKIP_PIXELS);
		// Set pack alignment to 1 byte to avoid row padding issues
		GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, 1);
		// Reset other pack parameters to defaults
		GL11.glPixelStorei(GL11.GL_PACK_ROW_LENGTH, 0);
		GL11.glPixelStorei(GL11.GL_PACK_SKIP_ROWS, 0);
		GL11.glPixelStorei(GL11.GL_PACK_SKIP_PIXELS, 0);
		return prev;
	}

	private static void restorePixelStore(int[] prev) {
		// A null here means setPixelStore changed nothing, so there is nothing to restore.
		if (prev == null) {
			return;
		}
		GL11.glPixelStorei(GL11.GL_PACK_ALIGNMENT, prev[0]);
		GL11.glPixelStorei(GL11.GL_PACK_ROW_LENGTH, prev[1]);
		GL11.glPixelStorei(GL11.GL_PACK_SKIP_ROWS, prev[2]);
		GL11.glPixelStorei(GL11.GL_PACK_SKIP_PIXELS, prev[3]);
	}

	private static void checkDimensions(int width, int height) {
		// A zero or negative side is rejected before any buffer is allocated.
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("Invalid dimensions: " + width + "x" + height);
		}
		// The size is computed as a long. For example, 40000 x 20000 x 4 = 3,200,000,000, which
		// would overflow an int and is above Integer.MAX_VALUE (2,147,483,647).
		final long bufferSize = (long) width * height * 4;
		if (bufferSize > Integer.MAX_VALUE) {
			throw new IllegalArgumentException("Image too large for ByteBuffer: " + width + "x" + height +
					" (requires " + bufferSize + " bytes, max " + Integer.MAX_VALUE + ")");
		}
	}

	/**
	 * Captures an RhiTexture directly to a Java image.
	 *
	 * <p>Must be called on the render thread.
	 *
	 * @param texture The texture to capture
	 * @return A BufferedImage containing the texture content
	 */
	public static BufferedImage captureTexture(@NotNull RhiTexture texture) {
		if (!RenderMatrices.isOnRenderThread()) {
			throw new IllegalStateException("TextureCapture.captureTexture must be called from render thread");
		}

		final int width = texture.getWidth();
		final int height = texture.getHeight();
		checkDimensions(width, height);

		// Pack state is changed only around the read. The finally block restores it even if the
		// read throws, so later reads see the caller's settings.
		final int[] prevPack = setPixelStore();
		ByteBuffer buffer;
		try {
			// The buffer comes back from readTexture, so this path sizes nothing itself.
			buffer = ScreenshotCapture.readTexture(texture, TextureFormat2.RGBA8_UNORM);
		} finally {
			restorePixelStore(prevPack);
		}
		// Every capture path goes through toImageFlipped, so the first row read becomes the bottom
		// row of the image.
		return toImageFlipped(buffer, width, height);
	}

	/**
	 * Captures an RHI texture by its backend-specific handle.
	 *
	 * <p>Must be called on the render thread.
	 *
	 * @param textureId The backend-specific texture handle
	 * @param width     Texture width
	 * @param height    Texture height
	 * @return A BufferedImage containing the texture content
	 */
	@Deprecated
	public static BufferedImage captureTextureById(int textureId, int width, int height) {
		if (!RenderMatrices.isOnRenderThread()) {
			throw new IllegalStateException("TextureCapture.captureTextureById must be called from render thread");
		}
		checkDimensions(width, height);

		// checkDimensions has already bounded width * height * 4 to int range, so this product
		// cannot overflow.
		final ByteBuffer buffer = BufferUtil.allocateNative(width * height * 4);
		final int[] prevPack = setPixelStore();
		try {
			ScreenshotCapture.readFromTextureId(textureId, width, height, buffer, TextureFormat2.RGBA8_UNORM);
		} finally {
			restorePixelStore(prevPack);
		}
		return toImageFlipped(buffer, width, height);
	}

	/**
	 * Captures a framebuffer directly to a Java image.
	 *
	 * <p>Must be called on the render thread.
	 *
	 * @param framebuffer The framebuffer to capture
	 * @return A BufferedImage containing the framebuffer content
	 */
	public static BufferedImage captureFramebuffer(@NotNull class_276 framebuffer) {
		if (!RenderMatrices.isOnRenderThread()) {
			throw new IllegalStateException("TextureCapture.captureFramebuffer must be called from render thread");
		}

		final int width = framebuffer.field_1482;
		final int height = framebuffer.field_1481;
		checkDimensions(width, height);

		final ByteBuffer buffer = BufferUtil.allocateNative(width * height * 4);
		final int[] prevPack = setPixelStore();
		try {
			ScreenshotCapture.readFromFramebuffer(framebuffer, 0, 0, width, height, buffer, TextureFormat2.RGBA8_UNORM);
		} finally {
			restorePixelStore(prevPack);
		}
		return toImageFlipped(buffer, width, height);
	}

	/**
	 * Captures a region of a framebuffer.
	 *
	 * <p>Must be called on the render thread.
	 *
	 * @param framebuffer The framebuffer to capture from
	 * @param x           The x coordinate of the region to capture
	 * @param y           The y coordinate of the region to capture
	 * @param width       The width of the region to capture
	 * @param height      The height of the region to capture
	 * @return A BufferedImage containing the captured region
	 */
	public static BufferedImage captureFramebufferRegion(@NotNull class_276 framebuffer,
																	int x, int y, int width, int height) {
		if (!RenderMatrices.isOnRenderThread()) {
			throw new IllegalStateException(
					"TextureCapture.captureFramebufferRegion must be called from render thread");
		}

		// Only the region size is checked here. x and y go to readFromFramebuffer as given.
		checkDimensions(width, height);

		final ByteBuffer buffer = BufferUtil.allocateNative(width * height * 4);
		final int[] prevPack = setPixelStore();
		try {
			ScreenshotCapture.readFromFramebuffer(framebuffer, x, y, width, height, buffer, TextureFormat2.RGBA8_UNORM);
		} finally {
			restorePixelStore(prevPack);
		}
		return toImageFlipped(buffer, width, height);
	}

	/**
	 * Converts a ByteBuffer with vertical flip applied.
	 * <p>
	 * Coordinate formula: {@code (x + y*width)*4}
	 *
	 * @param buffer      The buffer containing RGBA pixel data (4 bytes per pixel)
	 * @param width       Image width
	 * @param height      Image height
	 * @return BufferedImage with the rows in reverse order
	 */
	public static BufferedImage toImageFlipped(@NotNull ByteBuffer buffer, int width, int height) {
		final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		// Reads below use absolute get(i), which ignores position. The buffer must hold at least
		// width * height * 4 bytes, or get throws IndexOutOfBoundsException.
		buffer.position(0);

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Four bytes per pixel, row-major. With width 10, pixel (3, 2) starts at byte (3 +
				// 20) * 4 = 92.
				final int i = (x + y * width) * 4;
				final int r = buffer.get(i) & 0xFF;
				final int g = buffer.get(i + 1) & 0xFF;
				final int b = buffer.get(i + 2) & 0xFF;
				final int a = buffer.get(i + 3) & 0xFF;
				// The & 0xFF above stops bytes over 127 from sign-extending and corrupting the
				// other channels when the RGBA bytes are packed into one ARGB int.
				final int argb = (a << 24) | (r << 16) | (g << 8) | b;
				// Source row y goes to image row height - y - 1. With height 4, row 0 lands on row
				// 3.
				image.setRGB(x, height - y - 1, argb);
			}
		}
		return image;
	}

	/**
	 * Converts a ByteBuffer without vertical flip (for already-oriented data).
	 * <p>
	 * Coordinate formula: {@code (x + y*width)*4}
	 *
	 * @param buffer      The buffer containing RGBA pixel data
	 * @param width       Image width
	 * @param height      Image height
	 * @return BufferedImage with the source orientation
	 */
	public static BufferedImage toImage(@NotNull ByteBuffer buffer, int width, int height) {
		final BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		buffer.position(0);

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				final int i = (x + y * width) * 4;
				final int r = buffer.get(i) & 0xFF;
				final int g = buffer.get(i + 1) & 0xFF;
				final int b = buffer.get(i + 2) & 0xFF;
				final int a = buffer.get(i + 3) & 0xFF;
				final int argb = (a << 24) | (r << 16) | (g << 8) | b;
				// Same byte layout as toImageFlipped, but row y stays row y.
				image.setRGB(x, y, argb);
			}
		}
		return image;
	}

}
