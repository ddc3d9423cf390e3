/*
 * Maps a native struct onto LWJGL's Struct API: a RawInputHeader followed by a union of
 * ReportStruct, RawInputStruct and DwordStruct. The static block computes size, alignment and
 * member offsets once. Instance and Buffer2 accessors add those offsets to an address and either
 * wrap that memory as a view or copy bytes into it. The factory methods cover several ownership
 * models: malloc and calloc memory that must be freed, heap ByteBuffers reclaimed by the garbage
 * collector, MemoryStack frames released when the frame pops, and wrappers over existing addresses
 * that own nothing.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import org.lwjgl.BufferUtils;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.NativeResource;
import org.lwjgl.system.Struct;
import org.lwjgl.system.StructBuffer;

public class UnionStruct extends Struct<UnionStruct> implements NativeResource {
    public static final int SIZEOF;
    public static final int ALIGNOF;
    public static final int OFFSET_FIRST;
    public static final int OFFSET_SECOND;
    public static final int OFFSET_THIRD;
    public static final int OFFSET_FOURTH;

    static {
        // __union lays its three members over the same bytes, so the union takes the size and
        // alignment of its largest member. The struct size includes any padding after it.
        Layout layout = __struct(__member(RawInputHeader.SIZE, RawInputHeader.ALIGNMENT), __union(__member(ReportStruct.SIZEOF, ReportStruct.ALIGNOF), __member(RawInputStruct.SIZE, RawInputStruct.ALIGNMENT), __member(DwordStruct.SIZE, DwordStruct.ALIGNMENT)));
        SIZEOF = layout.getSize();
        ALIGNOF = layout.getAlignment();
        OFFSET_FIRST = layout.offsetof(0);
        // Index 1 is the union itself; its members start at index 2.
        OFFSET_SECOND = layout.offsetof(2);
        // The third and fourth members share the second's offset because all three belong to the
        // union; writing one overwrites the others.
        OFFSET_THIRD = layout.offsetof(3);
        OFFSET_FOURTH = layout.offsetof(4);
    }


    /**
     * Wraps existing memory; container, when non-null, is a ByteBuffer that keeps that memory
     * reachable.
     */
    protected UnionStruct(long address, @Nullable ByteBuffer container) {
        super(address, container);
    }


    /**
     * Builds a new view of this type at the given address; Buffer2 relies on it through its
     * element factory.
     */
    protected UnionStruct create(long address, @Nullable ByteBuffer container) {
        return new UnionStruct(address, container);
    }


    public UnionStruct(ByteBuffer container) {
        // __checkContainer rejects a buffer with fewer than SIZEOF bytes remaining. The struct
        // starts at the buffer's current position.
        super(MemoryUtil.memAddress(container), __checkContainer(container, SIZEOF));
    }


    public int sizeof() {
        return SIZEOF;
    }

    /**
     * Returns a view into this struct's memory, not a copy, so changes made through it write
     * straight to the struct.
     */
    public RawInputHeader getFirst() {
        return readFirst(address());
    }

    public ReportStruct getSecond() {
        return readSecond(address());
    }

    public RawInputStruct getThird() {
        return readThird(address());
    }

    public DwordStruct getFourth() {
        return readFourth(address());
    }

    /**
     * Copies the header's bytes in; later changes to builder do not reach this struct.
     */
    public UnionStruct setFirst(RawInputHeader builder) {
        writeFirst(address(), builder);
        return this;
    }

    /**
     * The consumer edits a live view, so its changes land in place without a separate set call.
     */
    public UnionStruct withFirst(Consumer<RawInputHeader> consumer) {
        consumer.accept(getFirst());
        return this;
    }

    public UnionStruct setSecond(ReportStruct builder) {
        writeSecond(address(), builder);
        return this;
    }

    public UnionStruct withSecond(Consumer<ReportStruct> consumer) {
        consumer.accept(getSecond());
        return this;
    }

    public UnionStruct setThird(RawInputStruct builder) {
        writeThird(address(), builder);
        return this;
    }

    public UnionStruct withThird(Consumer<RawInputStruct> consumer) {
        consumer.accept(getThird());
        return this;
    }

    public UnionStruct setFourth(DwordStruct builder) {
        writeFourth(address(), builder);
        return this;
    }

    public UnionStruct withFourth(Consumer<DwordStruct> consumer) {
        consumer.accept(getFourth());
        return this;
    }

    public UnionStruct copyFrom(UnionStruct src) {
        // Raw byte copy of the whole struct, including whichever union member was last written.
        MemoryUtil.memCopy(src.address(), this.address(), SIZEOF);
        return this;
    }


    /**
     * Contents are uninitialized and the memory must be released with free(). nmemAllocChecked
     * throws rather than returning a null address.
     */
    public static UnionStruct mallocStruct() {
        return new UnionStruct(MemoryUtil.nmemAllocChecked(SIZEOF), null);
    }

    /**
     * Same as mallocStruct, but the memory is zero-filled.
     */
    public static UnionStruct callocStruct() {
        return new UnionStruct(MemoryUtil.nmemCallocChecked((long) 1, SIZEOF), null);
    }

    /**
     * Backed by a direct ByteBuffer held as the container, so no explicit free is needed.
     */
    public static UnionStruct allocHeapStruct() {
        ByteBuffer memArea = BufferUtils.createByteBuffer(SIZEOF);
        return new UnionStruct(MemoryUtil.memAddress(memArea), memArea);
    }

    /**
     * Owns nothing; the caller must keep the memory alive for as long as the view is used.
     */
    public static UnionStruct wrap(long address) {
        return new UnionStruct(address, null);
    }

    public static @Nullable UnionStruct wrapNullable(long address) {
        // Maps a zero address to null instead of a view.
        return address == 0L ? null : new UnionStruct(address, null);
    }


    public static Buffer2 mallocBuffer(int capacity) {
        // __checkMalloc validates capacity times SIZEOF before allocating room for capacity
        // elements.
        return new Buffer2(MemoryUtil.nmemAllocChecked(__checkMalloc(capacity, SIZEOF)), capacity);
    }

    public static Buffer2 callocBuffer(int capacity) {
        return new Buffer2(MemoryUtil.nmemCallocChecked((long) capacity, SIZEOF), capacity);
    }

    public static Buffer2 allocHeapBuffer(int capacity) {
        ByteBuffer memArea = __create(capacity, SIZEOF);
        return new Buffer2(MemoryUtil.memAddress(memArea), memArea);
    }

    public static Buffer2 wrapBuffer(long address, int capacity) {
        return new Buffer2(address, capacity);
    }

    public static @Nullable Buffer2 wrapBufferNullable(long address, int capacity) {
        return address == 0L ? null : new Buffer2(address, capacity);
    }


    public static UnionStruct mallocStack(MemoryStack stack) {
        // The memory belongs to the current stack frame, aligned to ALIGNOF, and becomes invalid
        // once that frame is popped.
        return new UnionStruct(stack.nmalloc(ALIGNOF, SIZEOF), null);
    }

    public static UnionStruct callocStack(MemoryStack stack) {
        return new UnionStruct(stack.ncalloc(ALIGNOF, 1, SIZEOF), null);
    }

    public static Buffer2 mallocStackBuffer(int capacity, MemoryStack stack) {
        return new Buffer2(stack.nmalloc(ALIGNOF, capacity * SIZEOF), capacity);
    }

    public static Buffer2 callocStackBuffer(int capacity, MemoryStack stack) {
        return new Buffer2(stack.ncalloc(ALIGNOF, capacity, SIZEOF), capacity);
    }


    /**
     * These static accessors work on raw addresses, which lets instances and Buffer2 share one
     * implementation.
     */
    public static RawInputHeader readFirst(long struct) {
        return RawInputHeader.wrap(struct + OFFSET_FIRST);
    }

    public static ReportStruct readSecond(long struct) {
        return ReportStruct.wrap(struct + OFFSET_SECOND);
    }

    public static RawInputStruct readThird(long struct) {
        return RawInputStruct.create2(struct + OFFSET_THIRD);
    }

    public static DwordStruct readFourth(long struct) {
        return DwordStruct.wrap(struct + OFFSET_FOURTH);
    }

    public static void writeFirst(long struct, RawInputHeader value) {
        MemoryUtil.memCopy(value.address(), struct + OFFSET_FIRST, RawInputHeader.SIZE);
    }

    public static void writeSecond(long struct, ReportStruct value) {
        MemoryUtil.memCopy(value.address(), struct + OFFSET_SECOND, ReportStruct.SIZEOF);
    }

    public static void writeThird(long struct, RawInputStruct value) {
        MemoryUtil.memCopy(value.address(), struct + OFFSET_THIRD, RawInputStruct.SIZE);
    }

    public static void writeFourth(long struct, DwordStruct value) {
        MemoryUtil.memCopy(value.address(), struct + OFFSET_FOURTH, DwordStruct.SIZE);
    }

    public static void clearFirst(long struct) {
        RawInputHeader.checkDevice(struct + OFFSET_FIRST);
    }


    /**
     * A contiguous array of these structs with NIO-style position, limit and capacity; its
     * accessors act on the element at the current position.
     */
    public static class Buffer2 extends StructBuffer<UnionStruct, Buffer2> implements NativeResource {
        private static final UnionStruct EMPTY;

        static {
            // A placeholder whose only use here is as the element factory; element views are made
            // from it at real addresses.
            EMPTY = UnionStruct.wrap(-1L);
        }


        public Buffer2(ByteBuffer container) {
            // Capacity is the number of whole structs in the remaining bytes. For example, 50
            // bytes with 24-byte elements gives 2, and the last 2 bytes are ignored.
            super(container, container.remaining() / UnionStruct.SIZEOF);
        }

        public Buffer2(long address, int cap) {
            // No mark (-1), position 0, and limit and capacity both set to cap. With no container,
            // the buffer does not own the memory.
            super(address, null, -1, 0, cap, cap);
        }

        Buffer2(long address, @Nullable ByteBuffer container) {
            // A null container gives an empty buffer with limit and capacity 0.
            super(address, container, -1, 0, container == null ? 0 : container.remaining() / UnionStruct.SIZEOF, container == null ? 0 : container.remaining() / UnionStruct.SIZEOF);
        }

        Buffer2(long address, @Nullable ByteBuffer container, int mark, int position, int limit, int capacity) {
            super(address, container, mark, position, limit, capacity);
        }


        protected Buffer2 self() {
            return this;
        }


        protected Buffer2 create(long address, @Nullable ByteBuffer container, int mark, int position, int limit, int capacity) {
            return new Buffer2(address, container, mark, position, limit, capacity);
        }

        protected UnionStruct getElementFactory() {
            return EMPTY;
        }


        /**
         * Reads the element at the buffer's current position, not the first element.
         */
        public RawInputHeader getFirst() {
            return UnionStruct.readFirst(address());
        }

        public ReportStruct getSecond() {
            return UnionStruct.readSecond(address());
        }

        public RawInputStruct getThird() {
            return UnionStruct.readThird(address());
        }

        public DwordStruct getFourth() {
            return UnionStruct.readFourth(address());
        }

        public Buffer2 setFirst(RawInputHeader builder) {
            UnionStruct.writeFirst(address(), builder);
            return this;
        }

        public Buffer2 withFirst(Consumer<RawInputHeader> consumer) {
            consumer.accept(getFirst());
            return this;
        }

        public Buffer2 setSecond(ReportStruct builder) {
            UnionStruct.writeSecond(address(), builder);
            return this;
        }

        public Buffer2 withSecond(Consumer<ReportStruct> consumer) {
            consumer.accept(getSecond());
            return this;
        }

        public Buffer2 setThird(RawInputStruct builder) {
            UnionStruct.writeThird(address(), builder);
            return this;
        }

        public Buffer2 withThird(Consumer<RawInputStruct> consumer) {
            consumer.accept(getThird());
            return this;
        }

        public Buffer2 setFourth(DwordStruct builder) {
            UnionStruct.writeFourth(address(), builder);
            return this;
        }

        public Buffer2 withFourth(Consumer<DwordStruct> consumer) {
            consumer.accept(getFourth());
            return this;
        }
    }
}
