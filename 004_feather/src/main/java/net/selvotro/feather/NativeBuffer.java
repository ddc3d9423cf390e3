/*
 * Owns one block of native memory allocated through LWJGL's MemoryUtil and exposes it as byte,
 * short, int or float NIO views. The static factories check the element count and turn it into a
 * byte size. The constructor then allocates the block and registers a free callback with the
 * LeakTracker. close() releases that handle, which runs the callback. Every view accessor first
 * checks that the handle is still valid; capacity() does not.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import org.lwjgl.system.MemoryUtil;

public class NativeBuffer implements AutoCloseable {
    private static final NamedPreconditions LOGGER = Assertions.assertThat("NativeBuffer");

    private final ByteBuffer buffer;
    private final LeakHandle handle;

    private NativeBuffer(final int size) {
        final ByteBuffer newBuffer = MemoryUtil.memAlloc(size);
        // MemoryUtil.memAlloc reports failure by returning null rather than by throwing, so the
        // failure is turned into an OutOfMemoryError here.
        if (newBuffer == null) {
            throw new OutOfMemoryError("Failed to allocate " + size + " bytes of native memory");
        }

        final long address = MemoryUtil.memAddress(newBuffer);
        // The cleanup captures only the raw address, not this object or the ByteBuffer. With
        // PhantomLeakTracker, the node keeps the info and its cleanup strongly reachable from the
        // tracker's list. A cleanup that held this object would therefore keep the handle alive,
        // and an unclosed buffer could never be detected.
        this.handle = LeakTracker.getInstance().track(() -> MemoryUtil.nmemFree(address), "NativeBuffer{%d bytes}".formatted(size));
        // The views made by shortBuffer, intBuffer and floatBuffer take the byte order of this
        // buffer, so multi-byte values are read and written in the platform's order.
        this.buffer = newBuffer.order(ByteOrder.nativeOrder());
    }

    @Override
    public void close() {
        // Both shown handle types let only the first release run the cleanup, so closing twice
        // frees the block once.
        handle.release();
    }

    public static NativeBuffer allocateBytes(final int capacity) {
        if (capacity <= 0) LOGGER.throwIllegalArgument("capacity must be positive, got: {}", capacity);
        return new NativeBuffer(capacity);
    }

    public static NativeBuffer allocateShorts(final int elements) {
        if (elements <= 0) {
            LOGGER.throwIllegalArgument("elements must be positive, got: {}", elements);
        }
        // The size is elements times 2, computed as a shift. Integer.MAX_VALUE >>> 1 is
        // 1073741823, which gives 2147483646 bytes. One more element would give 2^31, which
        // overflows int to a negative size.
        if (elements > (Integer.MAX_VALUE >>> 1)) {
            LOGGER.throwIllegalArgument("element count {} would overflow buffer size", elements);
        }
        return new NativeBuffer(elements << 1);
    }

    public static NativeBuffer allocateInts(final int elements) {
        if (elements <= 0) {
            LOGGER.throwIllegalArgument("elements must be positive, got: {}", elements);
        }
        // Ints take 4 bytes each. The limit 536870911 gives 2147483644 bytes, while 536870912 << 2
        // would overflow.
        if (elements > (Integer.MAX_VALUE >>> 2)) {
            LOGGER.throwIllegalArgument("element count {} would overflow buffer size", elements);
        }
        return new NativeBuffer(elements << 2);
    }

    public static NativeBuffer allocateFloats(final int elements) {
        if (elements <= 0) {
            LOGGER.throwIllegalArgument("elements must be positive, got: {}", elements);
        }
        if (elements > (Integer.MAX_VALUE >>> 2)) {
            LOGGER.throwIllegalArgument("element count {} would overflow buffer size", elements);
        }
        return new NativeBuffer(elements << 2);
    }

    public ByteBuffer byteBuffer() {
        this.ensureValid();
        return this.buffer;
    }

    public ShortBuffer shortBuffer() {
        this.ensureValid();
        // The view shares content with the byte buffer and covers its position to limit at the
        // moment of the call. A position moved through byteBuffer() therefore shifts where later
        // views start.
        return this.buffer.asShortBuffer();
    }

    public IntBuffer intBuffer() {
        this.ensureValid();
        return this.buffer.asIntBuffer();
    }

    public FloatBuffer floatBuffer() {
        this.ensureValid();
        return this.buffer.asFloatBuffer();
    }

    public int capacity() {
        // Reads only the Java-side buffer object, so it still answers after close().
        return this.buffer.capacity();
    }

    public boolean isValid() {
        return handle.isValid();
    }

    private void ensureValid() {
        if (!isValid()) {
            LOGGER.throwIllegalState("buffer has been freed");
        }
    }
}
