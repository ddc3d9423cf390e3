/*
 * Wraps an LWJGL native struct of one 4-byte int field; the static layout fixes its size,
 * alignment and offset, and both the instance getters and the static helpers read the int at that
 * offset and test single bits.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.NativeResource;
import org.lwjgl.system.Struct;

/**
 * A native struct holding a single int of flags.
 */
final class FlagsStruct extends Struct<FlagsStruct> implements NativeResource {

    public static final int SIZEOF;
    public static final int ALIGNOF;
    public static final int FIELD_OFFSET;

    static {
        // One 4-byte member, so the layout gives SIZEOF 4 and FIELD_OFFSET 0.
        Layout __LAYOUT = __struct(__member(4));
        SIZEOF = __LAYOUT.getSize();
        ALIGNOF = __LAYOUT.getAlignment();
        FIELD_OFFSET = __LAYOUT.offsetof(0);
    }

    protected FlagsStruct(long address, ByteBuffer container) {
        super(address, container);
    }

    @Override
    protected FlagsStruct create(long address, ByteBuffer container) {
        return new FlagsStruct(address, container);
    }

    public static final int FLAG_ENABLED = 1;

    public static final int FLAG_LOCKED = 4;

    /**
     * Bit 11, value 2048.
     */
    public static final int FLAG_HIDDEN = 1 << 11;

    @Override
    public int sizeof() {
        return SIZEOF;
    }

    public int getFlags() {
        return readFlags(address());
    }

    public boolean isEnabled() {
        return hasEnabled(getFlags());
    }

    public boolean isLocked() {
        return hasLocked(getFlags());
    }

    public boolean isHidden() {
        return hasHidden(getFlags());
    }

    public static FlagsStruct allocate(MemoryStack stack) {
        // ncalloc zeroes the stack memory, so a new struct starts with no flag set; the null
        // container leaves the memory owned by the stack frame, which frees it when popped.
        return new FlagsStruct(stack.ncalloc(ALIGNOF, 1, SIZEOF), null);
    }

    public static boolean hasEnabled(int flags) {
        return (flags & FLAG_ENABLED) != 0;
    }

    public static boolean hasLocked(int flags) {
        return (flags & FLAG_LOCKED) != 0;
    }

    public static boolean hasHidden(int flags) {
        return (flags & FLAG_HIDDEN) != 0;
    }

    public static int readFlags(long __ptr) {
        return MemoryUtil.memGetInt(__ptr + FlagsStruct.FIELD_OFFSET);
    }
}
