// Stand-in for the WebP binding's net.selvotro.fwebp.WebPAnimDecoder: hands each frame to the TwelveMonkeys WebP
// reader (imageio-webp) to decode, and composes the frames on the canvas as the container describes them (ANMF
// offset, duration, alpha blending, disposal to transparent). Frames come one after another from a single iterator.
package net.selvotro.fwebp;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import com.twelvemonkeys.imageio.plugins.webp.WebPImageReaderSpi;

public final class WebPAnimDecoder implements Iterable<WebPAnimFrame> {
    private final ImageReader reader;
    private final List<FrameInfo> frames;
    private final WebPAnimInfo info;
    private final int[] canvas; // ARGB
    private final Iterator<WebPAnimFrame> iterator = new FrameIterator();

    public WebPAnimDecoder(WebPImage image) throws WebPException {
        byte[] data = image.data();
        int canvasWidth = 0;
        int canvasHeight = 0;
        List<FrameInfo> anmf = new ArrayList<>();
        int pos = 12;
        while (pos + 8 <= data.length) {
            String type = new String(data, pos, 4, StandardCharsets.US_ASCII);
            int size = (int) readLE(data, pos + 4, 4);
            int body = pos + 8;
            if (size < 0 || body + size > data.length) throw new WebPException("Truncated WebP chunk " + type);
            if (type.equals("VP8X") && size >= 10) {
                canvasWidth = 1 + (int) readLE(data, body + 4, 3);
                canvasHeight = 1 + (int) readLE(data, body + 7, 3);
            } else if (type.equals("ANMF") && size >= 16) {
                int flags = data[body + 15] & 0xFF;
                anmf.add(new FrameInfo(2 * (int) readLE(data, body, 3), 2 * (int) readLE(data, body + 3, 3),
                        1 + (int) readLE(data, body + 6, 3), 1 + (int) readLE(data, body + 9, 3),
                        (int) readLE(data, body + 12, 3), (flags & 2) == 0, (flags & 1) != 0));
            }
            pos = body + size + (size & 1);
        }
        try {
            ImageInputStream input = javax.imageio.ImageIO.createImageInputStream(new ByteArrayInputStream(data));
            this.reader = new WebPImageReaderSpi().createReaderInstance();
            this.reader.setInput(input);
            int count = this.reader.getNumImages(true);
            if (anmf.isEmpty()) {
                // A still image: one frame covering the canvas.
                int width = this.reader.getWidth(0);
                int height = this.reader.getHeight(0);
                if (canvasWidth == 0) {
                    canvasWidth = width;
                    canvasHeight = height;
                }
                anmf.add(new FrameInfo(0, 0, width, height, 0, false, false));
            } else if (count != anmf.size()) {
                throw new WebPException("WebP frame count mismatch: " + anmf.size() + " frames, " + count + " decodable");
            }
        } catch (IOException e) {
            throw new WebPException("Couldn't read WebP image", e);
        }
        if (canvasWidth <= 0 || canvasHeight <= 0) throw new WebPException("WebP image has no canvas size");
        this.frames = anmf;
        this.info = new WebPAnimInfo(anmf.size(), canvasWidth, canvasHeight);
        this.canvas = new int[canvasWidth * canvasHeight];
    }

    public WebPAnimInfo getInfo() {
        return this.info;
    }

    /** The one forward-only iterator of this decoder; every call returns the same one. */
    @Override
    public Iterator<WebPAnimFrame> iterator() {
        return this.iterator;
    }

    public void close() {
        this.reader.dispose();
    }

    private static long readLE(byte[] data, int offset, int length) {
        long value = 0;
        for (int i = length - 1; i >= 0; i--) value = (value << 8) | (data[offset + i] & 0xFF);
        return value;
    }

    private record FrameInfo(int x, int y, int width, int height, int duration, boolean blend, boolean dispose) {
    }

    private final class FrameIterator implements Iterator<WebPAnimFrame> {
        private int next;

        @Override
        public boolean hasNext() {
            return this.next < WebPAnimDecoder.this.frames.size();
        }

        @Override
        public WebPAnimFrame next() {
            if (!hasNext()) throw new NoSuchElementException();
            int index = this.next++;
            int canvasWidth = WebPAnimDecoder.this.info.getCanvasWidth();
            int canvasHeight = WebPAnimDecoder.this.info.getCanvasHeight();
            int[] canvas = WebPAnimDecoder.this.canvas;
            if (index > 0) {
                FrameInfo previous = WebPAnimDecoder.this.frames.get(index - 1);
                if (previous.dispose()) fill(canvas, canvasWidth, canvasHeight, previous, 0);
            }
            FrameInfo frame = WebPAnimDecoder.this.frames.get(index);
            BufferedImage image;
            try {
                image = WebPAnimDecoder.this.reader.read(index);
            } catch (IOException e) {
                throw new UncheckedIOException("Couldn't decode WebP frame " + index, e);
            }
            int width = Math.min(image.getWidth(), canvasWidth - frame.x());
            int height = Math.min(image.getHeight(), canvasHeight - frame.y());
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int at = (frame.y() + y) * canvasWidth + frame.x() + x;
                    int source = image.getRGB(x, y);
                    canvas[at] = frame.blend() ? blend(source, canvas[at]) : source;
                }
            }
            ByteBuffer pixels = ByteBuffer.allocateDirect(canvas.length * 4).order(ByteOrder.BIG_ENDIAN);
            for (int argb : canvas) pixels.putInt((argb << 8) | (argb >>> 24));
            pixels.flip();
            return new WebPAnimFrame(pixels, frame.duration());
        }

        private static void fill(int[] canvas, int canvasWidth, int canvasHeight, FrameInfo area, int argb) {
            for (int y = area.y(); y < Math.min(canvasHeight, area.y() + area.height()); y++) {
                for (int x = area.x(); x < Math.min(canvasWidth, area.x() + area.width()); x++) {
                    canvas[y * canvasWidth + x] = argb;
                }
            }
        }

        /** Non-premultiplied "source over destination". */
        private static int blend(int source, int destination) {
            int sa = source >>> 24;
            if (sa == 255) return source;
            int da = destination >>> 24;
            int outA = sa + da * (255 - sa) / 255;
            if (outA == 0) return 0;
            int argb = outA << 24;
            for (int shift = 0; shift <= 16; shift += 8) {
                int s = (source >>> shift) & 0xFF;
                int d = (destination >>> shift) & 0xFF;
                int c = (s * sa + d * da * (255 - sa) / 255) / outA;
                argb |= Math.min(255, c) << shift;
            }
            return argb;
        }
    }
}
