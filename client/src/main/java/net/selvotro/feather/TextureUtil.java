/*
 * Static helpers for raw texture data. One gives a byte size looked up from a pixel format code
 * and a pixel type code. The other copies a BufferedImage's pixels into a ByteBuffer with red and
 * blue exchanged.
 */
package net.selvotro.feather;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

public final class TextureUtil {
    private TextureUtil() {
    }

    public static int getBytesPerPixel(int pixelFormat, int pixelType) {
        int pixelFormatWidth = 0;
        int pixelTypeWidth = 0;

        // The result is the format factor times the type factor: a format from the width-3 group
        // with a type from the width-4 group gives 12. An unlisted format or type leaves its
        // factor at 0, so the product is 0.
        switch(pixelFormat) {
            case 6400:
            case 6401:
            case 6402:
            case 6403:
            case 6404:
            case 6405:
            case 6406:
            case 6409:
                pixelFormatWidth = 1;
                break;
            case 6407:
            case 32992:
                pixelFormatWidth = 3;
                break;
            case 6408:
            case 32993:
                pixelFormatWidth = 4;
                break;
            case 6410:
                pixelFormatWidth = 2;
        }

        switch(pixelType) {
            case 5120:
            case 5121:
            case 6656:
                pixelTypeWidth = 1;
                break;
            case 5122:
            case 5123:
                pixelTypeWidth = 2;
                break;
            case 5124:
            case 5125:
            case 5126:
                pixelTypeWidth = 4;
        }

        return pixelFormatWidth * pixelTypeWidth;
    }

    public static void copyImageToBuffer(BufferedImage image, ByteBuffer buffer) {
        //ARGB to ABGR (swaps the red and blue channels)
        if (buffer.capacity() < image.getWidth() * image.getHeight() * 4) {
            throw new IllegalArgumentException("Buffer size does not match image size");
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] data = new int[width * height];
        // getRGB fills data with packed ARGB ints row by row, matching the y * width + x indexing
        // below.
        image.getRGB(0, 0, width, height, data, 0, width);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = data[y * width + x];
                int alpha = pixel & 0xFF000000;
                int red = (pixel & 0x00FF0000) >> 16;
                int green = pixel & 0x0000FF00;
                int blue = (pixel & 0x000000FF) << 16;
                // Example: 0x80112233 becomes 0x80332211. putInt writes in the buffer's byte
                // order, starting at its current position.
                buffer.putInt(alpha | blue | green | red);
            }
        }
        // flip sets the limit to the bytes written and the position to zero, so the buffer is
        // ready to be read.
        buffer.flip();
    }
}
