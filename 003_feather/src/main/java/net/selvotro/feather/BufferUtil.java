/*
 * Allocates direct, native-ordered NIO buffers, and slices or copies ranges of existing buffers by
 * absolute offset while restoring the source's position and limit afterwards. The typed create
 * methods turn an element count into a byte count by shifting, 2 bytes per short and 4 per int or
 * float. Each then takes a typed view of one native-ordered byte buffer.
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
        throw new AssertionError();
    }

    public static ByteBuffer allocateNativeBuffer(int sizeBytes) {
        // allocateDirect starts in big-endian order; switching to native order makes this buffer
        // and the typed views taken from it match the platform's byte layout.
        return ByteBuffer.allocateDirect(sizeBytes).order(ByteOrder.nativeOrder());
    }

    static int shiftLeft(int value, int bits) {
        // Acts as multiplication by 2 or 4 for counts whose byte size fits in an int, e.g. 10 ints
        // shifted by 2 give 40 bytes.
        return value << bits;
    }

    public static ShortBuffer createShortBuffer(int elementCount) {
        return allocateNativeBuffer(shiftLeft(elementCount, 1)).asShortBuffer();
    }

    public static IntBuffer createIntBuffer(int elementCount) {
        return allocateNativeBuffer(shiftLeft(elementCount, 2)).asIntBuffer();
    }

    public static FloatBuffer createFloatBuffer(int elementCount) {
        return allocateNativeBuffer(shiftLeft(elementCount, 2)).asFloatBuffer();
    }

    public static ByteBuffer sliceBytes(ByteBuffer source, int offset, int size) {
        int originalPosition = source.position();
        int originalLimit = source.limit();

        // Position is set before limit, so offset must not exceed the current limit or position()
        // throws IllegalArgumentException, and offset + size must not exceed capacity.
        source.position(offset);
        source.limit(offset + size);
        ByteBuffer slice = source.slice();
        source.position(originalPosition);
        source.limit(originalLimit);
        // A ByteBuffer slice starts in big-endian order whatever its source uses, so native order
        // is set again on the slice.
        return slice.order(ByteOrder.nativeOrder());
    }

    public static IntBuffer sliceInts(IntBuffer source, int offset, int size) {
        int originalPosition = source.position();
        int originalLimit = source.limit();

        source.position(offset);
        source.limit(offset + size);
        IntBuffer slice = source.slice();
        source.position(originalPosition);
        source.limit(originalLimit);
        // An IntBuffer slice keeps its source's byte order, so unlike sliceBytes no reorder is
        // needed.
        return slice;
    }

    public static void readBytes(ByteBuffer source, int offset, byte[] dest, int destStart, int length) {
        int capturedPosition = source.position();
        source.position(offset);
        // The relative get reads up to the unchanged limit, so offset + length past it throws
        // BufferUnderflowException.
        source.get(dest, destStart, length);
        source.position(capturedPosition);
    }

    public static void writeBytes(ByteBuffer dest, int offset, byte[] source) {
        int capturedPosition = dest.position();
        dest.position(offset);
        // Throws BufferOverflowException if fewer than source.length bytes remain between offset
        // and the limit.
        dest.put(source);
        dest.position(capturedPosition);
    }

    public static void rewind(Buffer buffer) {
        buffer.rewind();
    }
}
