package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for animated image decoders.
 */
public abstract class FrameDecoder implements AutoCloseable, Iterable<FrameDecoder.Frame> {

    protected final int[] frameIndices;
    protected final Iterator<Frame> frameIterator;

    /**
     * The iterator is created here, before subclass fields are assigned. Iterators must touch
     * subclass state only inside hasNext and next.
     */
    public FrameDecoder(byte[] data, int @Nullable [] frameIndices) {
        this.frameIndices = frameIndices;

        if (frameIndices != null) {
            this.frameIterator = createIndexedIterator();
        } else {
            this.frameIterator = createSequentialIterator();
        }
    }

    /**
     * The same iterator is returned every time, so the frames can be walked only once.
     */
    @Override
    public @NotNull Iterator<Frame> iterator() {
        return frameIterator;
    }

    /**
     * @return The amount of frames.
     */
    public abstract int getFrameCount();

    /**
     * @return The width of the image dimension.
     */
    public abstract int getWidth();

    /**
     * @return The height of the image dimension.
     */
    public abstract int getHeight();

    /**
     * Iterates the frames sequentially from start to finish.
     */
    protected abstract Iterator<Frame> createSequentialIterator();

    /**
     * Iterates the frames using the specified frame index map.
     */
    protected abstract Iterator<Frame> createIndexedIterator();

    /**
     * A decoded frame with pixel data and a duration property.
     */
    public static class Frame {
        private final ByteBuffer pixels;
        private final int duration;

        /**
         * This sets native byte order on the given buffer itself. The caller's buffer is changed
         * too.
         */
        public Frame(ByteBuffer pixels, int duration) {
            pixels.order(ByteOrder.nativeOrder());
            this.pixels = pixels;
            this.duration = duration;
        }

        public ByteBuffer getPixels() {
            return pixels;
        }

        public int getDuration() {
            return duration;
        }
    }
}
