/*
 * Describes a native struct layout for LWJGL: an int, a nested struct of two ints, then two more
 * ints. Member offsets are computed once from that layout. Only the first int has an accessor,
 * which reads straight from native memory at the instance or buffer address. Instances and buffers
 * are views over existing memory or MemoryStack allocations, and nothing here frees memory.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.system.CustomBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.NativeResource;
import org.lwjgl.system.Struct;
import org.lwjgl.system.StructBuffer;

final class LayoutStruct extends Struct<LayoutStruct> implements NativeResource {
    public static final int SIZE;
    public static final int ALIGNMENT;
    public static final int FIELD0_OFFSET;
    public static final int FIELD1_OFFSET;
    public static final int FIELD2_OFFSET;
    public static final int FIELD3_OFFSET;
    public static final int FIELD4_OFFSET;
    public static final int FIELD5_OFFSET;

    protected LayoutStruct(long address, ByteBuffer container) {
        super(address, container);
    }

    protected LayoutStruct newInstance(long address, ByteBuffer container) {
        return new LayoutStruct(address, container);
    }

    public int sizeof() {
        return SIZE;
    }

    static {
        // Five 4-byte ints give a 20-byte struct with 4-byte alignment. Each FIELD offset is
        // looked up by its member index in this layout.
        Struct.Layout layout = __struct(
            __member(Integer.BYTES),
            __struct(__member(Integer.BYTES), __member(Integer.BYTES)),
            __member(Integer.BYTES),
            __member(Integer.BYTES)
        );

        SIZE = layout.getSize();
        ALIGNMENT = layout.getAlignment();
        FIELD0_OFFSET = layout.offsetof(0);
        FIELD1_OFFSET = layout.offsetof(1);
        FIELD2_OFFSET = layout.offsetof(2);
        FIELD3_OFFSET = layout.offsetof(3);
        FIELD4_OFFSET = layout.offsetof(4);
        FIELD5_OFFSET = layout.offsetof(5);
    }

    public int getField0() {
        return getField0Of(address());
    }

    public static LayoutStruct wrap(long address) {
        // No container buffer is attached, so reads depend entirely on the address being valid.
        return new LayoutStruct(address, null);
    }

    public static LayoutStructBuffer wrapBuffer(long address, int capacity) {
        return new LayoutStructBuffer(address, capacity);
    }

    public static LayoutStructBuffer callocStack(int capacity, MemoryStack stack) {
        // Allocates capacity times SIZE zeroed bytes on the stack, aligned to ALIGNMENT. The
        // memory is reclaimed when the stack frame is popped, so the buffer must not outlive that
        // frame.
        return new LayoutStructBuffer(stack.ncalloc(ALIGNMENT, capacity, SIZE), capacity);
    }

    public static int getField0Of(long struct) {
        return MemoryUtil.memGetInt(struct + FIELD0_OFFSET);
    }

    @Override
    protected LayoutStruct create(long l, ByteBuffer buffer) {
        return newInstance(l, buffer);
    }

    public static class LayoutStructBuffer extends StructBuffer<LayoutStruct, LayoutStructBuffer> implements NativeResource {
        /**
         * Serves as the element factory for this buffer, and its own address is never read here.
         */
        private static final LayoutStruct ELEMENT_INSTANCE = LayoutStruct.wrap(-1);

        public LayoutStructBuffer(ByteBuffer container) {
            // The capacity is the number of whole elements in the remaining bytes: 45 bytes hold 2
            // elements, and the last 5 bytes are ignored.
            super(container, container.remaining() / LayoutStruct.SIZE);
        }

        public LayoutStructBuffer(long address, int cap) {
            super(address, null, -1, 0, cap, cap);
        }

        protected LayoutStructBuffer typedSelf() {
            return this;
        }

        protected LayoutStruct getElementInstance() {
            return ELEMENT_INSTANCE;
        }

        /**
         * Reads field 0 of the element at the buffer's current position, since address() includes
         * the position.
         */
        public int getField0() {
            return LayoutStruct.getField0Of(address());
        }

        @Override
        protected LayoutStruct getElementFactory() {
            return getElementInstance();
        }

        @Override
        protected LayoutStructBuffer self() {
            return typedSelf();
        }
    }
}
