/*
 * Lays out a native struct of two ints, a pointer and a fourth int, and offers only chainable
 * writes, each going through a static writer that takes a raw address.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.NativeResource;
import org.lwjgl.system.Struct;

final class MixedStruct extends Struct<MixedStruct> implements NativeResource {

    public static final int STRUCT_SIZE;

    public static final int STRUCT_ALIGNMENT;

    public static final int FIRST_INT_OFFSET;
    public static final int SECOND_INT_OFFSET;
    public static final int POINTER_OFFSET;
    public static final int FOURTH_INT_OFFSET;

    static {
        // Natural alignment gives offsets 0, 4, 8 and 16 and size 24 on 64-bit, padded around the
        // pointer; on 32-bit, 0, 4, 8 and 12 and size 16.
        Layout layout = __struct(
                __member(4),
                __member(4),
                __member(POINTER_SIZE),
                __member(4));

        STRUCT_SIZE = layout.getSize();
        STRUCT_ALIGNMENT = layout.getAlignment();

        FIRST_INT_OFFSET = layout.offsetof(0);
        SECOND_INT_OFFSET = layout.offsetof(1);
        POINTER_OFFSET = layout.offsetof(2);
        FOURTH_INT_OFFSET = layout.offsetof(3);
    }

    protected MixedStruct(long address, ByteBuffer container) {
        super(address, container);
    }

    @Override
    protected MixedStruct create(long address, ByteBuffer container) {
        return new MixedStruct(address, container);
    }

    public int sizeof() {
        return STRUCT_SIZE;
    }

    public MixedStruct setFirstInt(int value) {
        writeFirstInt(address(), value);
        return this;
    }

    public MixedStruct setSecondInt(int value) {
        writeSecondInt(address(), value);
        return this;
    }

    /**
     * Stored at pointer width, 4 or 8 bytes depending on the platform.
     */
    public MixedStruct setPointer(long value) {
        writePointer(address(), value);
        return this;
    }

    public MixedStruct setFourthInt(int value) {
        writeFourthInt(address(), value);
        return this;
    }

    public static MixedStruct allocateOnStack(MemoryStack stack) {
        // nmalloc does not zero memory, so any field not set holds leftover stack bytes; set all
        // four before the struct is read.
        return new MixedStruct(stack.nmalloc(STRUCT_ALIGNMENT, STRUCT_SIZE), null);
    }

    public static void writeFirstInt(long address, int value) {
        MemoryUtil.memPutInt(address + FIRST_INT_OFFSET, value);
    }

    public static void writeSecondInt(long address, int value) {
        MemoryUtil.memPutInt(address + SECOND_INT_OFFSET, value);
    }

    public static void writePointer(long address, long value) {
        MemoryUtil.memPutAddress(address + POINTER_OFFSET, value);
    }

    public static void writeFourthInt(long address, int value) {
        MemoryUtil.memPutInt(address + FOURTH_INT_OFFSET, value);
    }
}
