/*
 * Base for decoders that expose frames through one iterator fixed at construction. A non-null
 * index array selects createSpecifiedFrames; null selects createDefaultFrames. Each frame pairs a
 * pixel buffer, switched to native byte order, with a duration.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public abstract class ImageFrameDecoder implements AutoCloseable, Iterable<ImageFrameDecoder.Frame> {

    protected final int[] specifiedFrames;
    protected final Iterator<Frame> frames;

    /**
     * The frame factories run during this super constructor, so they can read specifiedFrames but
     * not fields a subclass initializes.
     */
    public ImageFrameDecoder(byte[] source, int @Nullable [] loadSpecificFrames) {
        this.specifiedFrames = loadSpecificFrames;

        if (loadSpecificFrames != null) {
            this.frames = this.createSpecifiedFrames();
        } else {
            this.frames = this.createDefaultFrames();
        }
    }

    @NotNull
    @Override
    public Iterator<Frame> iterator() {
        // Returns the same iterator on every call, so the frames can be walked only once.
        return this.frames;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract int getFrameCount2();

    protected abstract Iterator<Frame> createDefaultFrames();

    protected abstract Iterator<Frame> createSpecifiedFrames();

    public static class Frame {

        private final ByteBuffer pixels;
        private final int duration;

        public Frame(ByteBuffer pixels, int duration) {
            // This changes the byte order of the caller's buffer itself.
            pixels.order(ByteOrder.nativeOrder());
            this.pixels = pixels;
            this.duration = duration;
        }

        public ByteBuffer getPixels() {
            return this.pixels;
        }

        public int getDuration() {
            return this.duration;
        }
    }
}
