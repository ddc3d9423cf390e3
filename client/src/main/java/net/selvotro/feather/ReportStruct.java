/*
 * Describes a fixed native record for LWJGL: the static block computes its size, alignment and
 * field offsets once, and every accessor reads or writes raw memory at an address plus an offset.
 * Instances and ReportStructBuffer are views over memory from the native heap, a MemoryStack
 * frame, a Java ByteBuffer or a caller's address. Instance getters and setters delegate to the
 * static address-based ones, which the buffer class reuses at its current position.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

import org.lwjgl.BufferUtils;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.NativeResource;
import org.lwjgl.system.NativeType;
import org.lwjgl.system.Struct;
import org.lwjgl.system.StructBuffer;

public class ReportStruct extends Struct<ReportStruct> implements NativeResource {

    /**
     * With LWJGL's natural alignment the layout is 24 bytes aligned to 4: the short at 0, padding
     * to 4, the union at 4 to 7, then ints at 8, 12, 16 and 20.
     */
    public static final int SIZEOF;
    public static final int ALIGNOF;
    public static final int OFFSET_FIRST_SHORT;
    public static final int OFFSET_FIRST_INT;
    public static final int OFFSET_SECOND_SHORT;
    public static final int OFFSET_THIRD_SHORT;
    public static final int OFFSET_SECOND_INT;
    public static final int OFFSET_THIRD_INT;
    public static final int OFFSET_FOURTH_INT;
    public static final int OFFSET_FIFTH_INT;

    static {
        // The union overlays one int with two shorts, so writing the first int replaces both
        // shorts and writing either short changes half of the first int.
        final Layout layout = __struct(new Member[]{
            __member(Short.BYTES),
            __union(__member(Integer.BYTES), __struct(__member(Short.BYTES), __member(Short.BYTES))),
            __member(Integer.BYTES), __member(Integer.BYTES), __member(Integer.BYTES), __member(Integer.BYTES)
        });

        SIZEOF = layout.getSize();
        ALIGNOF = layout.getAlignment();
        // offsetof counts every member in declaration order, including the union and its nested
        // struct: 0 is the leading short, 1 the union, 2 its int, 3 the inner struct, 4 and 5 its
        // shorts, and 6 to 9 the trailing ints; 1 and 3 are containers and get no constant.
        OFFSET_FIRST_SHORT = layout.offsetof(0);
        OFFSET_FIRST_INT = layout.offsetof(2);
        OFFSET_SECOND_SHORT = layout.offsetof(4);
        OFFSET_THIRD_SHORT = layout.offsetof(5);
        OFFSET_SECOND_INT = layout.offsetof(6);
        OFFSET_THIRD_INT = layout.offsetof(7);
        OFFSET_FOURTH_INT = layout.offsetof(8);
        OFFSET_FIFTH_INT = layout.offsetof(9);
    }

    protected ReportStruct(long address, @Nullable ByteBuffer container) {
        super(address, container);
    }

    protected ReportStruct newInstance(long address, @Nullable ByteBuffer container) {
        return new ReportStruct(address, container);
    }

    public ReportStruct(ByteBuffer container) {
        // The struct is a view at the container's memory address; __checkContainer is given SIZEOF
        // so the container is checked against the struct size.
        super(MemoryUtil.memAddress(container), __checkContainer(container, SIZEOF));
    }

    public int sizeof() { return SIZEOF; }

    /**
     * The Java getters return signed values, so a USHORT of 65535 reads as -1; a caller wanting
     * the unsigned value masks with 0xFFFF, or 0xFFFFFFFFL for the ULONG ints.
     */
    @NativeType("USHORT")
    public short getFirstShort() { return getFirstShort(address()); }

    @NativeType("ULONG")
    public int getFirstInt() { return getFirstInt(address()); }

    @NativeType("USHORT")
    public short getSecondShort() { return getSecondShort(address()); }

    @NativeType("USHORT")
    public short getThirdShort() { return getThirdShort(address()); }

    @NativeType("ULONG")
    public int getSecondInt() { return getSecondInt(address()); }

    @NativeType("LONG")
    public int getThirdInt() { return getThirdInt(address()); }

    @NativeType("LONG")
    public int getFourthInt() { return getFourthInt(address()); }

    @NativeType("ULONG")
    public int getFifthInt() { return getFifthInt(address()); }

    public ReportStruct putFirstShort(@NativeType("USHORT") short value) { putFirstShort(address(), value); return this; }

    public ReportStruct putFirstInt(@NativeType("ULONG") int value) { putFirstInt(address(), value); return this; }

    public ReportStruct putSecondShort(@NativeType("USHORT") short value) { putSecondShort(address(), value); return this; }

    public ReportStruct putThirdShort(@NativeType("USHORT") short value) { putThirdShort(address(), value); return this; }

    public ReportStruct putSecondInt(@NativeType("ULONG") int value) { putSecondInt(address(), value); return this; }

    public ReportStruct putThirdInt(@NativeType("LONG") int value) { putThirdInt(address(), value); return this; }

    public ReportStruct putFourthInt(@NativeType("LONG") int value) { putFourthInt(address(), value); return this; }

    public ReportStruct putFifthInt(@NativeType("ULONG") int value) { putFifthInt(address(), value); return this; }

    /**
     * Copies SIZEOF raw bytes, so the union arrives exactly as stored, whichever view last wrote
     * it.
     */
    public ReportStruct copyFrom(ReportStruct src) {
        MemoryUtil.memCopy(src.address(), address(), SIZEOF);
        return this;
    }

    /**
     * malloc leaves native memory uninitialised and calloc zeroes it; neither is tied to a Java
     * object, so the memory stays allocated until freed through NativeResource.
     */
    public static ReportStruct mallocNative() {
        return new ReportStruct(MemoryUtil.nmemAllocChecked(SIZEOF), null);
    }

    public static ReportStruct callocNative() {
        return new ReportStruct(MemoryUtil.nmemCallocChecked(1L, SIZEOF), null);
    }

    public static ReportStruct allocateHeap() {
        // The ByteBuffer becomes the struct's container, so the memory's lifetime follows that
        // buffer rather than an explicit free.
        final ByteBuffer container = BufferUtils.createByteBuffer(SIZEOF);
        return new ReportStruct(MemoryUtil.memAddress(container), container);
    }

    /**
     * Wraps memory the struct does not own; the caller must keep SIZEOF bytes valid there.
     */
    public static ReportStruct wrap(long address) {
        return new ReportStruct(address, null);
    }

    @Nullable
    public static ReportStruct wrapOrNull(long address) {
        // A zero address yields null instead of a view at address 0.
        return address == 0L ? null : new ReportStruct(address, null);
    }

    public static ReportStructBuffer mallocBuffer(int capacity) {
        // __checkMalloc checks capacity against the element size before the allocation; capacity 3
        // requests 72 bytes.
        return new ReportStructBuffer(MemoryUtil.nmemAllocChecked(__checkMalloc(capacity, SIZEOF)), capacity);
    }

    public static ReportStructBuffer callocBuffer(int capacity) {
        return new ReportStructBuffer(MemoryUtil.nmemCallocChecked(capacity, SIZEOF), capacity);
    }

    public static ReportStructBuffer allocateHeapBuffer(int capacity) {
        // __create allocates capacity times SIZEOF bytes in a ByteBuffer that becomes the buffer's
        // container.
        final ByteBuffer container = __create(capacity, SIZEOF);
        return new ReportStructBuffer(MemoryUtil.memAddress(container), container);
    }

    public static ReportStructBuffer wrapBuffer(long address, int capacity) {
        return new ReportStructBuffer(address, capacity);
    }

    @Nullable
    public static ReportStructBuffer wrapBufferOrNull(long address, int capacity) {
        return address == 0L ? null : new ReportStructBuffer(address, capacity);
    }

    public static ReportStruct stackMalloc(MemoryStack stack) {
        // Stack allocations use ALIGNOF and stay valid only until the surrounding MemoryStack
        // frame is popped.
        return new ReportStruct(stack.nmalloc(ALIGNOF, SIZEOF), null);
    }

    public static ReportStruct stackCalloc(MemoryStack stack) {
        return new ReportStruct(stack.ncalloc(ALIGNOF, 1, SIZEOF), null);
    }

    public static ReportStructBuffer stackMallocBuffer(int capacity, MemoryStack stack) {
        // The byte count is the int product capacity * SIZEOF; 10 elements take 240 bytes.
        return new ReportStructBuffer(stack.nmalloc(ALIGNOF, capacity * SIZEOF), capacity);
    }

    public static ReportStructBuffer stackCallocBuffer(int capacity, MemoryStack stack) {
        return new ReportStructBuffer(stack.ncalloc(ALIGNOF, capacity, SIZEOF), capacity);
    }

    public static short getFirstShort(long struct) { return MemoryUtil.memGetShort(struct + OFFSET_FIRST_SHORT); }

    public static int getFirstInt(long struct) { return MemoryUtil.memGetInt(struct + OFFSET_FIRST_INT); }

    public static short getSecondShort(long struct) { return MemoryUtil.memGetShort(struct + OFFSET_SECOND_SHORT); }

    public static short getThirdShort(long struct) { return MemoryUtil.memGetShort(struct + OFFSET_THIRD_SHORT); }

    public static int getSecondInt(long struct) { return MemoryUtil.memGetInt(struct + OFFSET_SECOND_INT); }

    public static int getThirdInt(long struct) { return MemoryUtil.memGetInt(struct + OFFSET_THIRD_INT); }

    public static int getFourthInt(long struct) { return MemoryUtil.memGetInt(struct + OFFSET_FOURTH_INT); }

    public static int getFifthInt(long struct) { return MemoryUtil.memGetInt(struct + OFFSET_FIFTH_INT); }

    public static void putFirstShort(long struct, short value) { MemoryUtil.memPutShort(struct + OFFSET_FIRST_SHORT, value); }

    public static void putFirstInt(long struct, int value) { MemoryUtil.memPutInt(struct + OFFSET_FIRST_INT, value); }

    public static void putSecondShort(long struct, short value) { MemoryUtil.memPutShort(struct + OFFSET_SECOND_SHORT, value); }

    public static void putThirdShort(long struct, short value) { MemoryUtil.memPutShort(struct + OFFSET_THIRD_SHORT, value); }

    public static void putSecondInt(long struct, int value) { MemoryUtil.memPutInt(struct + OFFSET_SECOND_INT, value); }

    public static void putThirdInt(long struct, int value) { MemoryUtil.memPutInt(struct + OFFSET_THIRD_INT, value); }

    public static void putFourthInt(long struct, int value) { MemoryUtil.memPutInt(struct + OFFSET_FOURTH_INT, value); }

    public static void putFifthInt(long struct, int value) { MemoryUtil.memPutInt(struct + OFFSET_FIFTH_INT, value); }

    /**
     * Delegates to newInstance so both creation paths produce the same type.
     */
    protected ReportStruct create(long l, @Nullable ByteBuffer buffer) {
        return newInstance(l, buffer);
    }

    /**
     * A cursor over consecutive SIZEOF-byte elements; its getters and setters act on the element
     * at the current position through ReportStruct's static accessors.
     */
    public static class ReportStructBuffer extends StructBuffer<ReportStruct, ReportStructBuffer> implements NativeResource {

        /**
         * An instance at address -1 that serves only as the factory object getFactory returns for
         * building element views.
         */
        private static final ReportStruct INVALID = ReportStruct.wrap(-1L);

        public ReportStructBuffer(ByteBuffer container) {
            // Capacity is the whole number of elements in the remaining bytes: 50 remaining bytes
            // give 2 elements, leaving 2 bytes unused.
            super(container, container.remaining() / ReportStruct.SIZEOF);
        }

        public ReportStructBuffer(long address, int cap) {
            // No mark, position 0 and limit equal to capacity, over memory not backed by a
            // ByteBuffer.
            super(address, null, -1, 0, cap, cap);
        }

        ReportStructBuffer(long address, @Nullable ByteBuffer container) {
            // Without a container, limit and capacity are 0; with one, both are its remaining
            // bytes divided by SIZEOF.
            super(address, container, -1, 0, container == null ? 0 : container.remaining() / ReportStruct.SIZEOF, container == null ? 0 : container.remaining() / ReportStruct.SIZEOF);
        }

        ReportStructBuffer(long address, @Nullable ByteBuffer container, int mark, int position, int limit, int capacity) {
            super(address, container, mark, position, limit, capacity);
        }

        protected ReportStructBuffer self() { return this; }

        protected ReportStructBuffer newBuffer(long address, @Nullable ByteBuffer container, int mark, int position, int limit, int capacity) {
            return new ReportStructBuffer(address, container, mark, position, limit, capacity);
        }

        protected ReportStructBuffer create(long address, @Nullable ByteBuffer container, int mark, int position, int limit, int capacity) {
            return newBuffer(address, container, mark, position, limit, capacity);
        }

        protected ReportStruct getElementFactory() { return getFactory(); }

        protected ReportStruct getFactory() {
            return INVALID;
        }

        @NativeType("USHORT")
        public short getFirstShort() { return ReportStruct.getFirstShort(address()); }

        @NativeType("ULONG")
        public int getFirstInt() { return ReportStruct.getFirstInt(address()); }

        @NativeType("USHORT")
        public short getSecondShort() { return ReportStruct.getSecondShort(address()); }

        @NativeType("USHORT")
        public short getThirdShort() { return ReportStruct.getThirdShort(address()); }

        @NativeType("ULONG")
        public int getSecondInt() { return ReportStruct.getSecondInt(address()); }

        @NativeType("LONG")
        public int getThirdInt() { return ReportStruct.getThirdInt(address()); }

        @NativeType("LONG")
        public int getFourthInt() { return ReportStruct.getFourthInt(address()); }

        @NativeType("ULONG")
        public int getFifthInt() { return ReportStruct.getFifthInt(address()); }

        /**
         * Returns this buffer with position unchanged, so chained puts all land in the same
         * element.
         */
        public ReportStructBuffer putFirstShort(@NativeType("USHORT") short value) { ReportStruct.putFirstShort(address(), value); return this; }

        public ReportStructBuffer putFirstInt(@NativeType("ULONG") int value) { ReportStruct.putFirstInt(address(), value); return this; }

        public ReportStructBuffer putSecondShort(@NativeType("USHORT") short value) { ReportStruct.putSecondShort(address(), value); return this; }

        public ReportStructBuffer putThirdShort(@NativeType("USHORT") short value) { ReportStruct.putThirdShort(address(), value); return this; }

        public ReportStructBuffer putSecondInt(@NativeType("ULONG") int value) { ReportStruct.putSecondInt(address(), value); return this; }

        public ReportStructBuffer putThirdInt(@NativeType("LONG") int value) { ReportStruct.putThirdInt(address(), value); return this; }

        public ReportStructBuffer putFourthInt(@NativeType("LONG") int value) { ReportStruct.putFourthInt(address(), value); return this; }

        public ReportStructBuffer putFifthInt(@NativeType("ULONG") int value) { ReportStruct.putFifthInt(address(), value); return this; }
    }
}
