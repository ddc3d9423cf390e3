/*
 * Maps a native block holding one 32-bit flags word through LWJGL's Struct layout and tests three
 * of its bits. The instance getters pass this struct's address to the static readers, so the same
 * checks also work on a raw address without a wrapper object.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.NativeResource;
import org.lwjgl.system.Struct;

final class FlagsStruct extends Struct<FlagsStruct> implements NativeResource {

    public static final int STRUCT_SIZE;

    public static final int STRUCT_ALIGNMENT;

    public static final int FLAGS_OFFSET;
    public static final int FLAG_BIT0 = 0x1;
    public static final int FLAG_BIT2 = 0x4;
    public static final int FLAG_BIT11 = 0x800;

    static {
        // One 4-byte member gives size 4, alignment 4 and offset 0.
        Layout layout = __struct(__member(4));

        STRUCT_SIZE = layout.getSize();
        STRUCT_ALIGNMENT = layout.getAlignment();

        FLAGS_OFFSET = layout.offsetof(0);
    }

    protected FlagsStruct(long address, ByteBuffer container) {
        super(address, container);
    }

    @Override
    protected FlagsStruct create(long address, ByteBuffer container) {
        return new FlagsStruct(address, container);
    }

    public int sizeof() {
        return STRUCT_SIZE;
    }

    public int getFlags() {
        return readFlags(address());
    }

    /**
     * Example: flags 0x805 answers true for bits 0, 2 and 11, while 0x800 answers true only for
     * bit 11.
     */
    public boolean hasFlagBit0() {
        return hasBit0(getFlags());
    }

    public boolean hasFlagBit2() {
        return hasBit2(getFlags());
    }

    public boolean hasFlagBit11() {
        return hasBit11(getFlags());
    }

    public static FlagsStruct allocateOnStack(MemoryStack stack) {
        // ncalloc zero-fills, so every bit reads clear until something writes the word; the memory
        // is valid only until the stack frame is popped.
        return new FlagsStruct(stack.ncalloc(STRUCT_ALIGNMENT, 1, STRUCT_SIZE), null);
    }

    public static boolean hasBit0(int flags) {
        return (flags & 0x1) != 0;
    }

    public static boolean hasBit2(int flags) {
        return (flags & 0x4) != 0;
    }

    public static boolean hasBit11(int flags) {
        return (flags & 0x800) != 0;
    }


    public static int readFlags(long address) {
        return MemoryUtil.memGetInt(address + FLAGS_OFFSET);
    }
}
