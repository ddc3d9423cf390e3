/*
 * Views a native struct made of a 32-bit count followed by a pointer to KmtAdapterStruct entries.
 * Instance accessors delegate to static ones that take a raw address, and the count and the
 * pointer are written separately, so callers keep them consistent.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.NativeResource;
import org.lwjgl.system.Struct;

final class EntryStruct extends Struct<EntryStruct> implements NativeResource {

    public static final int STRUCT_SIZE;

    public static final int STRUCT_ALIGNMENT;

    public static final int COUNT_OFFSET;
    public static final int ENTRIES_OFFSET;

    static {
        // Natural alignment pads before the pointer on 64-bit, giving offsets 0 and 8 and size 16;
        // on 32-bit, 0 and 4 and size 8.
        Layout layout = __struct(
                __member(4),
                __member(POINTER_SIZE));

        STRUCT_SIZE = layout.getSize();
        STRUCT_ALIGNMENT = layout.getAlignment();

        COUNT_OFFSET = layout.offsetof(0);
        ENTRIES_OFFSET = layout.offsetof(1);
    }

    protected EntryStruct(long address, ByteBuffer container) {
        super(address, container);
    }

    @Override
    protected EntryStruct create(long address, ByteBuffer container) {
        return new EntryStruct(address, container);
    }

    public int sizeof() {
        return STRUCT_SIZE;
    }

    public int getCount() {
        return readCount(address());
    }

    public long getEntriesAddress() {
        return readEntriesAddress(address());
    }

    /**
     * The index is passed to KmtAdapterStruct.wrapArray together with the stored entries pointer.
     */
    public KmtAdapterStruct.KmtAdapterBuffer getEntry(int index) {
        return readEntry(address(), index);
    }

    public EntryStruct setCount(int value) {
        writeCount(address(), value);
        return this;
    }

    public EntryStruct setEntriesAddress(long value) {
        writeEntriesAddress(address(), value);
        return this;
    }

    /**
     * Only the buffer's address is stored; the count must be set separately with setCount.
     */
    public EntryStruct setEntries(KmtAdapterStruct.KmtAdapterBuffer value) {
        writeEntriesAddress(address(), value.address());
        return this;
    }

    public static EntryStruct allocateOnStack(MemoryStack stack) {
        // Zero-filled, so a fresh struct has count 0 and a null entries pointer.
        return new EntryStruct(stack.ncalloc(STRUCT_ALIGNMENT, 1, STRUCT_SIZE), null);
    }

    public static int readCount(long address) {
        return MemoryUtil.memGetInt(address + COUNT_OFFSET);
    }

    public static long readEntriesAddress(long address) {
        return MemoryUtil.memGetAddress(address + ENTRIES_OFFSET);
    }

    public static KmtAdapterStruct.KmtAdapterBuffer readEntry(long address, int index) {
        return KmtAdapterStruct.wrapArray(readEntriesAddress(address), index);
    }

    public static void writeCount(long address, int value) {
        MemoryUtil.memPutInt(address + COUNT_OFFSET, value);
    }

    public static void writeEntriesAddress(long address, long value) {
        MemoryUtil.memPutAddress(address + ENTRIES_OFFSET, value);
    }
}
