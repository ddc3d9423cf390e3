/*
 * LWJGL struct view over native memory with four members in order: an int, an int, a pointer-sized
 * address and an int. The static block computes size, alignment and member offsets once. allocate
 * carves an instance from a MemoryStack, and the chainable with* setters write through the static
 * setters at address plus offset. Only writers exist, no readers.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.NativeResource;
import org.lwjgl.system.Struct;

final class NativeLayoutStruct extends Struct<NativeLayoutStruct>
    implements NativeResource {

    public static final int SIZEOF;
    public static final int ALIGNMENT;
    public static final int FIRST_OFFSET;
    public static final int SECOND_OFFSET;
    public static final int POINTER_OFFSET;
    public static final int FOURTH_OFFSET;

    static {
        // Each member aligns to its own size. With 8-byte pointers the offsets are 0, 4, 8 and 16,
        // and SIZEOF is 24 after padding to 8; with 4-byte pointers they are 0, 4, 8 and 12, and
        // SIZEOF is 16.
        Layout layout = __struct(__member(4), __member(4), __member(POINTER_SIZE), __member(4));

        SIZEOF = layout.getSize();
        ALIGNMENT = layout.getAlignment();

        FIRST_OFFSET = layout.offsetof(0);
        SECOND_OFFSET = layout.offsetof(1);
        POINTER_OFFSET = layout.offsetof(2);
        FOURTH_OFFSET = layout.offsetof(3);
    }

    protected NativeLayoutStruct(long address, ByteBuffer container) {
        super(address, container);
    }

    protected NativeLayoutStruct wrap(long address, ByteBuffer container) {
        return new NativeLayoutStruct(address, container);
    }

    @Override
    public int sizeof() {
        return SIZEOF;
    }

    public NativeLayoutStruct withFirst(int first) {
        setFirst(address(), first);
        return this;
    }

    public NativeLayoutStruct withSecond(int second) {
        setSecond(address(), second);
        return this;
    }

    public NativeLayoutStruct withPointer(long pointer) {
        setPointer(address(), pointer);
        return this;
    }

    public NativeLayoutStruct withFourth(int fourth) {
        setFourth(address(), fourth);
        return this;
    }

    /**
     * The memory lives in the stack's current frame and is reclaimed when that frame is popped;
     * the null container makes this an address-only view.
     */
    public static NativeLayoutStruct allocate(MemoryStack stack) {
        return new NativeLayoutStruct(stack.nmalloc(ALIGNMENT, SIZEOF), null);
    }

    /**
     * Writes raw memory at struct + offset, so struct must address at least SIZEOF writable bytes.
     */
    public static void setFirst(long struct, int value) {
        MemoryUtil.memPutInt(struct + FIRST_OFFSET, value);
    }

    public static void setSecond(long struct, int value) {
        MemoryUtil.memPutInt(struct + SECOND_OFFSET, value);
    }

    public static void setPointer(long struct, long value) {
        MemoryUtil.memPutAddress(struct + POINTER_OFFSET, value);
    }

    public static void setFourth(long struct, int value) {
        MemoryUtil.memPutInt(struct + FOURTH_OFFSET, value);
    }

    @Override
    protected NativeLayoutStruct create(long address, ByteBuffer container) {
        return wrap(address, container);
    }
}
