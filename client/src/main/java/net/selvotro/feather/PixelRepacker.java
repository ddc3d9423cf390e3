package net.selvotro.feather;

import java.nio.ByteBuffer;

/**
 * Copies one channel of an interleaved image into a tightly packed one-byte-per-pixel buffer,
 * optionally surrounded by a border that repeats the edge pixels.
 */
public final class PixelRepacker {

    private PixelRepacker() {
    }

    /**
     * @param rowBytes    bytes from one source row to the next
     * @param pixelStride bytes from one source pixel to the next
     * @param channel     byte offset of the channel inside a pixel
     * @param border      pixels added on each side, filled with the nearest edge pixel
     * @return a direct buffer of (width + 2 * border) * (height + 2 * border) bytes, positioned at 0
     */
    public static ByteBuffer repack(final ByteBuffer source, final int rowBytes, final int pixelStride, final int channel,
                                    final int width, final int height, final int border) {
        final int outWidth = width + 2 * border;
        final int outHeight = height + 2 * border;
        final ByteBuffer out = ByteBuffer.allocateDirect(outWidth * outHeight);
        final int base = source.position();
        for (int y = 0; y < outHeight; y++) {
            final int srcY = Math.min(Math.max(y - border, 0), height - 1);
            for (int x = 0; x < outWidth; x++) {
                final int srcX = Math.min(Math.max(x - border, 0), width - 1);
                out.put(source.get(base + srcY * rowBytes + srcX * pixelStride + channel));
            }
        }
        out.flip();
        return out;
    }

    public static ByteBuffer padChannel(final ByteBuffer source, final int rowBytes, final int pixelStride, final int channel,
                                        final int width, final int height, final int border) {
        return repack(source, rowBytes, pixelStride, channel, width, height, border);
    }
}
