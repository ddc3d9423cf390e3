/*
 * Wraps a block of native memory allocated through LWJGL in a ByteBuffer and exposes typed views
 * of it. The constructor registers the free call with a handle from ProfileService. close()
 * toggles that handle, isAlive() reads its active flag, and each accessor except capacity() checks
 * that flag before returning a view. The static factories check the size and turn an element count
 * into a byte count.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.lwjgl.system.MemoryUtil;

/**
 * Owns an off-heap memory region that is freed on {@link #close()}.
 */
public class NativeBuffer implements AutoCloseable {
    /**
     * Reports invalid arguments and use of a freed buffer.
     */
    private static final RhiAssert assertions = RhiAssert.forName("NativeBuffer");

    private final ByteBuffer byteBuffer;
    /**
     * Holds the registered free action; its active flag is what isAlive() reports.
     */
    private final Switchable handle;

    private NativeBuffer(int capacity) {
        // Requests at least one byte, because a zero-byte allocation may return a zero address,
        // which the check below treats as failure.
        long memAddress = MemoryUtil.nmemAlloc(capacity != 0 ? capacity : 1);

        if (memAddress == 0L) {
            throw new OutOfMemoryError("Failed to allocate " + capacity + " bytes of native memory");
        }

        this.byteBuffer = MemoryUtil.memByteBuffer(memAddress, capacity);
        // The lambda captures only the address, so the free action does not reference this object.
        this.handle = ProfileService.createDefault().submit(
                () -> MemoryUtil.nmemFree(memAddress),
                String.format("NativeBuffer{%d bytes}", capacity)
        );
    }

    @Override
    public void close() {
        this.handle.toggle();
    }

    /**
     * Callers must pass a positive byte count; zero and negative sizes are rejected here before
     * any memory is allocated.
     */
    public static NativeBuffer allocateBytes(int capacity) {
        if (capacity <= 0) {
            assertions.throwIllegalArgument("capacity must be positive, got: {}", capacity);
        }
        return new NativeBuffer(capacity);
    }

    public static NativeBuffer allocateShorts(int elements) {
        if (elements <= 0) {
            assertions.throwIllegalArgument("elements must be positive, got: {}", elements);
        }
        // Integer.MAX_VALUE / 2 is 1073741823, so 1073741824 elements would shift to 2^31 and wrap
        // to a negative int. This check rejects such counts before the shift.
        if (elements > Integer.MAX_VALUE / Short.BYTES) {
            assertions.throwIllegalArgument("element count {} would overflow buffer size", elements);
        }
        // Shifting left by one doubles the count, giving two bytes per short; 10 shorts become 20
        // bytes.
        return new NativeBuffer(elements << 1);
    }

    public static NativeBuffer allocateInts(int elements) {
        if (elements <= 0) {
            assertions.throwIllegalArgument("elements must be positive, got: {}", elements);
        }
        // The limit is 536870911 elements; one more would shift past Integer.MAX_VALUE.
        if (elements > Integer.MAX_VALUE / Integer.BYTES) {
            assertions.throwIllegalArgument("element count {} would overflow buffer size", elements);
        }
        // Shifting left by two multiplies by four bytes per int; 10 ints become 40 bytes.
        return new NativeBuffer(elements << 2);
    }

    public static NativeBuffer allocateFloats(int elements) {
        if (elements <= 0) {
            assertions.throwIllegalArgument("elements must be positive, got: {}", elements);
        }
        if (elements > Integer.MAX_VALUE / Float.BYTES) {
            assertions.throwIllegalArgument("element count {} would overflow buffer size", elements);
        }
        return new NativeBuffer(elements << 2);
    }

    public ByteBuffer asByteBuffer() {
        this.ensureAlive();
        return this.byteBuffer;
    }

    public ShortBuffer asShortBuffer() {
        this.ensureAlive();
        // Each call builds a new view over the same memory, so writes through any view show up in
        // all the others.
        return this.byteBuffer.asShortBuffer();
    }

    public IntBuffer asIntBuffer() {
        this.ensureAlive();
        return this.byteBuffer.asIntBuffer();
    }

    public FloatBuffer asFloatBuffer() {
        this.ensureAlive();
        return this.byteBuffer.asFloatBuffer();
    }

    /**
     * Reads the wrapped buffer directly without the liveness check, so it still works after
     * close().
     */
    public int capacity() {
        return this.byteBuffer.capacity();
    }

    public boolean isAlive() {
        return this.handle.isActive();
    }

    private void ensureAlive() {
        if (!this.isAlive()) {
            assertions.throwIllegalState("buffer has been freed");
        }
    }
}
