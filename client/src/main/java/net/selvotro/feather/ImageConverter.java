/*
 * Copies a BufferedImage into a ByteBuffer as one 32-bit int per pixel, keeping alpha and green
 * and swapping red with blue.
 */
package net.selvotro.feather;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

public final class ImageConverter {

    private ImageConverter() {
        // Prevents instantiation
    }

    public static void copyToBuffer(BufferedImage image, ByteBuffer buffer) {
        // Compares against capacity rather than remaining space, while writing begins at the
        // buffer's current position.
        if (buffer.capacity() < image.getWidth() * image.getHeight() * 4) {
            throw new IllegalArgumentException("Buffer size does not match image size");
        }

        int width = image.getWidth();
        int height = image.getHeight();

        int[] pixels = new int[width * height];

        // getRGB fills default-ARGB ints in row-major order, width values per row.
        image.getRGB(0, 0, width, height, pixels, 0, width);

        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int pixel = pixels[row * width + col];
                // Example: 0x80112233 becomes 0x80332211, written in the buffer's byte order.
                buffer.putInt(pixel & 0xFF000000 | (pixel & 0x00FF0000) >> 16 | pixel & 0x0000FF00 | (pixel & 0x000000FF) << 16);
            }
        }

        // flip sets the limit to the bytes written and the position back to 0, ready for reading.
        buffer.flip();
    }
}
