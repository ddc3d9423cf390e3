/*
 * Static helpers that create direct buffers in native byte order and read, write or slice at an
 * absolute index. The index-based helpers save the caller's position, and the limit when they
 * change it, and restore them afterwards.
 */
package net.selvotro.feather;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

public class BufferUtil {
    private BufferUtil() {
        // Throwing blocks instantiation even through reflection.
        throw new AssertionError();
    }

    public static ByteBuffer allocateNative(int capacity) {
        return ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
    }

    /**
     * Turns an element count into bytes; callers pass log2 of the element size. Example:
     * Short.BYTES >> 1 = 1, so 10 shorts take 20 bytes, and Integer.BYTES >> 1 = 2, so 10 ints
     * take 40. The count must be small enough that the shift does not overflow int.
     */
    static int shiftElements(int elements, int elementShift) {
        return elements << elementShift;
    }

    public static ShortBuffer createShortBuffer(int capacity) {
        return allocateNative(shiftElements(capacity, Short.BYTES >> 1)).asShortBuffer();
    }

    public static IntBuffer createIntBuffer(int capacity) {
        return allocateNative(shiftElements(capacity, Integer.BYTES >> 1)).asIntBuffer();
    }

    public static FloatBuffer createFloatBuffer(int capacity) {
        return allocateNative(shiftElements(capacity, Float.BYTES >> 1)).asFloatBuffer();
    }

    public static ByteBuffer sliceBytes(ByteBuffer buffer, int index, int length) {
        int originalPosition = buffer.position();
        int originalLimit = buffer.limit();

        // Position is set before the limit, so index must not exceed the current limit or
        // position() throws, and index + length must fit within the capacity.
        buffer.position(index);
        buffer.limit(index + length);

        ByteBuffer slicedBuffer = buffer.slice();

        buffer.position(originalPosition);
        buffer.limit(originalLimit);

        // slice() returns a big-endian ByteBuffer, so native order is set again to match buffers
        // from allocateNative.
        return slicedBuffer.order(ByteOrder.nativeOrder());
    }

    public static IntBuffer sliceInts(IntBuffer buffer, int index, int length) {
        int originalPosition = buffer.position();

        int originalLimit = buffer.limit();

        buffer.position(index);
        buffer.limit(index + length);

        IntBuffer slicedBuffer = buffer.slice();

        buffer.position(originalPosition);
        buffer.limit(originalLimit);

        return slicedBuffer;
    }

    public static void readBytes(ByteBuffer buffer, int index, byte[] dst, int offset, int length) {
        int originalPosition = buffer.position();

        buffer.position(index);
        buffer.get(dst, offset, length);

        buffer.position(originalPosition);
    }

    public static void writeBytes(ByteBuffer buffer, int index, byte[] src, int offset, int length) {
        int originalPosition = buffer.position();

        buffer.position(index);
        buffer.put(src, offset, length);

        buffer.position(originalPosition);
    }

    public static void writeBytes(ByteBuffer buffer, int index, byte[] src) {
        int originalPosition = buffer.position();

        buffer.position(index);
        buffer.put(src);

        buffer.position(originalPosition);
    }

    public static void rewindBuffer(Buffer buffer) {
        buffer.rewind();
    }

    /**
     * Direct buffer memory is released once the buffer is unreachable and collected.
     */
    public static void release(ByteBuffer buffer) {
        // intentionally a no-op
    }
}
