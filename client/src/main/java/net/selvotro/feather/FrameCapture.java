/*
 * Keeps the latest captured pixel region in one static buffer guarded by lock. capture copies the
 * region row by row out of a strided source frame and records its geometry and counters.
 * readSnapshot copies the pixels and geometry into a caller-owned Snapshot. Nothing is captured
 * unless setEnabled(true) is in effect, and version stays zero until the first stored capture.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.jetbrains.annotations.Nullable;

/**
 * Copies a region of a frame's pixels into a shared buffer, converting BGRA to RGBA,
 * so that it can later be read as a snapshot.
 */
public final class FrameCapture {
    /**
     * Reusable output holder; readSnapshot allocates buffer only when it is null or too small, so
     * passing the same Snapshot each time reuses its buffer.
     */
    public static final class Snapshot {
        public int rectX;
        public int rectY;
        public int rectW;
        public int rectH;
        public int frameWidth;
        public int frameHeight;
        public int stride;
        public boolean fullFrame;
        public long sourceCapacity;
        public long frameCount;
        public long version;
        @Nullable
        public ByteBuffer buffer;
    }

    /**
     * volatile so that a change made by setEnabled is seen by capture without taking lock.
     */
    private static volatile boolean captureEnabled = false;

    /**
     * Guards buffer and every field below, so a snapshot never mixes pixels and geometry from
     * different captures.
     */
    private static final Object lock = new Object();
    private static int rectX;
    private static int rectY;
    private static int rectW;
    private static int rectH;
    private static int frameWidth;
    private static int frameHeight;
    private static int stride;
    private static boolean fullFrame;
    private static long sourceCapacity;
    private static long frameCount;
    private static long version;
    private static ByteBuffer buffer;

    private FrameCapture() {
    }

    public static void setEnabled(boolean enabled) {
        captureEnabled = enabled;
    }

    public static boolean isEnabled() {
        return captureEnabled;
    }

    /**
     * src's position marks the frame's first byte. Pixels are 4 bytes and rows are strideInPixels
     * pixels apart. Only absolute get is used, so src's position and limit are left unchanged.
     */
    static void capture(int rectX, int rectY, int rectW, int rectH, int frameWidth, int frameHeight, int strideInPixels,
                        boolean fullFrame, ByteBuffer src) {
        if (!captureEnabled) {
            return;
        }
        // Empty or negative regions are dropped without changing the stored snapshot or the
        // counters.
        if (rectW <= 0 || rectH <= 0) {
            return;
        }

        int bpp = 4; // bytes per pixel
        int needed = rectW * rectH * bpp;
        int base = src.position();

        // The bound is the end of the region's last row, computed in long. For base 0, a 10x10
        // region at (5,5) with stride 100 gives 14 * 400 + 15 * 4 = 5660; above src's capacity,
        // the frame is skipped.
        long maxByte = base + (long) (rectY + rectH - 1) * strideInPixels * bpp + (long) (rectX + rectW) * bpp;
        if (maxByte > src.capacity()) {
            return;
        }

        synchronized (lock) {
            // The buffer only grows; a later, smaller region reuses it, and readSnapshot copies
            // just the first rectW * rectH * 4 bytes.
            if (buffer == null || buffer.capacity() < needed) {
                buffer = ByteBuffer.allocateDirect(needed).order(ByteOrder.nativeOrder());
            }

            for (int row = 0; row < rectH; row++) {
                // Destination rows are packed with no gap, so row r starts at r * rectW * 4
                // whatever the source stride.
                int srcRow = ((rectY + row) * strideInPixels + rectX) * bpp;
                int dstRow = row * rectW * bpp;
                for (int col = 0; col < rectW; col++) {
                    int srcIndex = base + srcRow + col * bpp;
                    int dstIndex = dstRow + col * bpp;
                    byte b0 = src.get(srcIndex);
                    byte b1 = src.get(srcIndex + 1);
                    byte b2 = src.get(srcIndex + 2);
                    byte b3 = src.get(srcIndex + 3);
                    // BGRA -> RGBA
                    buffer.put(dstIndex, b2);
                    buffer.put(dstIndex + 1, b1);
                    buffer.put(dstIndex + 2, b0);
                    buffer.put(dstIndex + 3, b3);
                }
            }

            FrameCapture.rectX = rectX;
            FrameCapture.rectY = rectY;
            FrameCapture.rectW = rectW;
            FrameCapture.rectH = rectH;
            FrameCapture.frameWidth = frameWidth;
            FrameCapture.frameHeight = frameHeight;
            FrameCapture.stride = strideInPixels;
            FrameCapture.fullFrame = fullFrame;
            FrameCapture.sourceCapacity = src.capacity();
            // Both counters rise once per stored capture; version 0 is what readSnapshot treats as
            // nothing captured yet.
            FrameCapture.frameCount++;
            FrameCapture.version++;
        }
    }

    /**
     * Returns false and leaves out untouched until a capture exists. Otherwise out.buffer holds
     * exactly rectW * rectH * 4 bytes, with position 0 and limit at their end.
     */
    public static boolean readSnapshot(Snapshot out) {
        synchronized (lock) {
            if (version == 0 || buffer == null) {
                return false;
            }

            int needed = rectW * rectH * 4;
            if (out.buffer == null || out.buffer.capacity() < needed) {
                out.buffer = ByteBuffer.allocateDirect(needed).order(ByteOrder.nativeOrder());
            }

            out.buffer.clear();
            // The duplicate has its own position and limit, so the shared buffer's markers are
            // left alone for later captures.
            ByteBuffer dup = buffer.duplicate();
            dup.position(0).limit(needed);
            out.buffer.put(dup);
            out.buffer.position(0).limit(needed);

            out.rectX = rectX;
            out.rectY = rectY;
            out.rectW = rectW;
            out.rectH = rectH;
            out.frameWidth = frameWidth;
            out.frameHeight = frameHeight;
            out.stride = stride;
            out.fullFrame = fullFrame;
            out.sourceCapacity = sourceCapacity;
            out.frameCount = frameCount;
            out.version = version;
            return true;
        }
    }
}
