/*
 * Serves as the base for frame decoders that expose size, frame count and a single iterator over
 * frames. The iterator is chosen at construction: indexed when indices are given, sequential
 * otherwise.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FrameSource implements AutoCloseable, Iterable<FrameSource.Frame> {
    protected final int[] indices;
    protected final Iterator<FrameSource.Frame> frameIterator;

    public FrameSource(byte[] bytes, int @Nullable [] indices) {
        this.indices = indices;
        if (indices != null) {
            // The factory methods run inside this constructor, before a subclass's own field
            // initializers, so they cannot rely on a subclass's fields.
            this.frameIterator = this.createIndexedIterator();
        } else {
            this.frameIterator = this.createSequentialIterator();
        }

    }

    @Override
    @NotNull
    public Iterator<FrameSource.Frame> iterator() {
        // Returns the same iterator on every call, so the frames can be walked only once per
        // source.
        return this.frameIterator;
    }

    public abstract int getFrameCount2();

    public abstract int getWidth();

    public abstract int getHeight();

    protected abstract Iterator<FrameSource.Frame> createSequentialIterator();

    protected abstract Iterator<FrameSource.Frame> createIndexedIterator();

    public static class Frame {
        private final ByteBuffer data;
        private final int length;

        public Frame(ByteBuffer buffer, int delay) {
            // Sets native byte order on the caller's buffer, and int views made from that buffer
            // later follow this order.
            buffer.order(ByteOrder.nativeOrder());
            this.data = buffer;
            this.length = delay;
        }

        public ByteBuffer getData() {
            return this.data;
        }

        public int getLength() {
            return this.length;
        }
    }
}
