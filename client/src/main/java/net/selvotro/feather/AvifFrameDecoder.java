/*
 * Wraps an AvifDecoder over a direct copy of the image bytes and yields frames either in decode
 * order or in the order of the index list given to FrameDecoder. Both iterators decode into the
 * single frameBuffer, and every Frame they return wraps that same buffer, so a frame's pixels must
 * be used before next is called again.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Iterator;

import net.selvotro.favif.AvifDecoder;

import org.jetbrains.annotations.Nullable;

/**
 * FrameDecoder implementation using libAvif.
 */
public class AvifFrameDecoder extends FrameDecoder {

    protected final ByteBuffer nativeBuffer;
    protected final AvifDecoder decoder;

    protected final ByteBuffer frameBuffer;

    /**
     * FrameDecoder's constructor builds the iterator before the fields below are assigned; this
     * works because the iterators only read decoder inside hasNext and next.
     */
    public AvifFrameDecoder(byte[] data, int @Nullable [] frameIndices) {
        super(data, frameIndices);

        nativeBuffer = ByteBuffer.allocateDirect(data.length);
        nativeBuffer.put(data);
        // Rewinds after the put so the decoder reads the data from the start.
        nativeBuffer.position(0);
        decoder = AvifDecoder.create(nativeBuffer, 0);

        // Four bytes per pixel: a 64 by 32 image needs 8192 bytes.
        frameBuffer = ByteBuffer.allocateDirect(getWidth() * getHeight() * 4);
    }

    @Override
    public int getFrameCount() {
        if (frameIndices == null) {
            return decoder.getFrameCount();
        }
        return frameIndices.length;
    }

    @Override
    public int getWidth() {
        return decoder.getWidth();
    }

    @Override
    public int getHeight() {
        return decoder.getHeight();
    }

    @Override
    public void close() {
        decoder.close();
    }

    @Override
    protected Iterator<Frame> createSequentialIterator() {
        return new Iterator<Frame>() {
            private int index;

            @Override
            public boolean hasNext() {
                return index < getFrameCount();
            }

            @Override
            public Frame next() {
                decoder.nextFrame(frameBuffer);
                // Durations are multiplied by 1000 and truncated to int: 0.05 becomes 50.
                Frame frame = new Frame(frameBuffer, (int) (decoder.getFrameDurations()[index] * 1000.0));
                index = index + 1;
                return frame;
            }
        };
    }

    @Override
    protected Iterator<Frame> createIndexedIterator() {
        return new Iterator<Frame>() {
            private int index;

            @Override
            public boolean hasNext() {
                return index < frameIndices.length;
            }

            @Override
            public Frame next() {
                decoder.nthFrame(frameIndices[index], frameBuffer);
                Frame frame = new Frame(frameBuffer, (int) (decoder.getFrameDurations()[frameIndices[index]] * 1000.0));
                index = index + 1;
                return frame;
            }
        };
    }
}
