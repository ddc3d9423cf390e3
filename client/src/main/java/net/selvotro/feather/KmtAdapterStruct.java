package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.NativeResource;
import org.lwjgl.system.Struct;
import org.lwjgl.system.StructBuffer;

/**
 * LWJGL view over native memory for one adapter entry. fromAddress creates one with no backing
 * ByteBuffer.
 */
final class KmtAdapterStruct extends Struct<KmtAdapterStruct> implements NativeResource {

    public static final int SIZE;
    public static final int ALIGNMENT;

    public static final int OFFSET_HANDLE;
    public static final int OFFSET_LUID;
    public static final int OFFSET_FIELD_2;
    public static final int OFFSET_FIELD_3;
    public static final int OFFSET_LUID_LOW;
    public static final int OFFSET_LUID_HIGH;

    static {
        // An int, a nested struct of two ints, then two ints. With every member 4 bytes, SIZE is
        // 20 and ALIGNMENT is 4.
        Struct.Layout layout = __struct(
                __member(4),
                __struct(
                        __member(4),
                        __member(4)
                ),
                __member(4),
                __member(4)
        );

        SIZE = layout.getSize();
        ALIGNMENT = layout.getAlignment();

        OFFSET_HANDLE = layout.offsetof(0);
        OFFSET_LUID = layout.offsetof(1);
        OFFSET_FIELD_2 = layout.offsetof(2);
        OFFSET_FIELD_3 = layout.offsetof(3);
        OFFSET_LUID_LOW = layout.offsetof(4);
        OFFSET_LUID_HIGH = layout.offsetof(5);
    }

    protected KmtAdapterStruct(long address, ByteBuffer container) {
        super(address, container);
    }

    @Override
    protected KmtAdapterStruct create(long address, ByteBuffer container) {
        return new KmtAdapterStruct(address, container);
    }

    public int sizeof() {
        return SIZE;
    }

    public int getAdapterHandle() {
        return readAdapterHandle(this.address());
    }

    public static KmtAdapterStruct fromAddress(long address) {
        return new KmtAdapterStruct(address, null);
    }

    public static KmtAdapterBuffer wrapArray(long address, int capacity) {
        return new KmtAdapterBuffer(address, capacity);
    }

    public static KmtAdapterBuffer allocArray(int length, MemoryStack stack) {
        // Zero-filled stack memory, so unset handles read as 0. It is released when the caller's
        // stack frame is popped.
        long addr = stack.ncalloc(ALIGNMENT, length, SIZE);
        return new KmtAdapterBuffer(addr, length);
    }

    public static int readAdapterHandle(long address) {
        return MemoryUtil.memGetInt(address + OFFSET_HANDLE);
    }

    public static class KmtAdapterBuffer extends StructBuffer<KmtAdapterStruct, KmtAdapterBuffer> implements NativeResource {

        /**
         * Factory element used to create element views. Address -1 is not a real struct.
         */
        private static final KmtAdapterStruct INVALID_ELEMENT = KmtAdapterStruct.fromAddress(-1L);

        public KmtAdapterBuffer(ByteBuffer container) {
            // Element count is remaining bytes divided by SIZE, so 45 bytes give 2 entries and the
            // leftover 5 are ignored.
            super(container, container.remaining() / KmtAdapterStruct.SIZE);
        }

        public KmtAdapterBuffer(long address, int capacity) {
            // Address-based buffer with no container: mark -1, position 0, and limit and capacity
            // both equal to the element count.
            super(address, null, -1, 0, capacity, capacity);
        }

        @Override
        protected KmtAdapterBuffer self() {
            return this;
        }

        @Override
        protected KmtAdapterStruct getElementFactory() {
            return INVALID_ELEMENT;
        }

        /**
         * Reads the handle of the element at the buffer's current position.
         */
        public int getAdapterHandle() {
            return KmtAdapterStruct.readAdapterHandle(this.address());
        }
    }
}
