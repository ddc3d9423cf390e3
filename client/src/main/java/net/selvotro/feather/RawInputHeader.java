/*
 * Maps a native four-member header (two DWORD values, a HANDLE and a WPARAM) onto raw memory
 * through LWJGL's Struct machinery. The static block computes the layout once. Every getter and
 * setter reads or writes at the address plus the matching offset through MemoryUtil, either on a
 * single struct or, in RawInputHeaderBuffer, on the element at the buffer's current position.
 * Instances come from allocate, wrap or stack factories, which differ in who owns and frees the
 * memory. Nothing is cached on the Java side; each access goes straight to native memory.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

import org.lwjgl.BufferUtils;
import org.lwjgl.system.Checks;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.NativeResource;
import org.lwjgl.system.NativeType;
import org.lwjgl.system.Struct;
import org.lwjgl.system.StructBuffer;

public class RawInputHeader extends Struct<RawInputHeader> implements NativeResource {

    public static final int SIZE;
    public static final int ALIGNMENT;

    public static final int TYPE_OFFSET;
    public static final int SIZE_OFFSET;
    public static final int DEVICE_OFFSET;

    public static final int PARAM_OFFSET;

    static {
        // The layout follows C rules: with 8-byte pointers the offsets are 0, 4, 8 and 16, giving
        // SIZE 24 and ALIGNMENT 8; with 4-byte pointers they are 0, 4, 8 and 12, and SIZE is 16.
        RawInputHeader.Layout layout = __struct(__member(4), __member(4), __member(POINTER_SIZE), __member(POINTER_SIZE));
        SIZE = layout.getSize();
        ALIGNMENT = layout.getAlignment();
        TYPE_OFFSET = layout.offsetof(0);
        SIZE_OFFSET = layout.offsetof(1);
        DEVICE_OFFSET = layout.offsetof(2);
        PARAM_OFFSET = layout.offsetof(3);
    }

    protected RawInputHeader(final long address, @Nullable final ByteBuffer container) {
        super(address, container);
    }

    protected RawInputHeader wrap(final long address, @Nullable final ByteBuffer container) {
        return (new RawInputHeader(address, container));
    }

    /**
     * __checkContainer requires at least SIZE bytes remaining; the struct then views the buffer's
     * memory from its current position, so writes land in that buffer.
     */
    public RawInputHeader(final ByteBuffer container) {
        super(MemoryUtil.memAddress(container), __checkContainer(container, SIZE));
    }

    public int sizeof() {
        return (SIZE);
    }

    @NativeType("DWORD")
    public int getType() {
        return getTypeAt(address());
    }

    @NativeType("DWORD")
    public int getSize() {
        return getSizeAt(address());
    }

    @NativeType("HANDLE")
    public long getDevice() {
        return getDeviceAt(address());
    }

    @NativeType("WPARAM")
    public long getParam() {
        return (getParamAt(address()));
    }

    public RawInputHeader setType(@NativeType("DWORD") final int value) {
        putType(address(), (value));
        return (this);
    }

    public RawInputHeader setSize(@NativeType("DWORD") int value) {
        putSize(address(), value);
        return this;
    }

    public RawInputHeader setDevice(@NativeType("HANDLE") long value) {
        putDevice(address(), value);
        return this;
    }

    public RawInputHeader setParam(@NativeType("WPARAM") long value) {
        putParam(address(), (value));
        return (this);
    }

    /**
     * Writes all four members in declaration order; hDevice goes through setDevice, so a zero
     * handle gets the same check as in putDevice.
     */
    public RawInputHeader set(int dwType, int dwSize, long hDevice, long wParam) {
        setType(dwType);
        setSize(dwSize);
        setDevice(hDevice);
        setParam(wParam);
        return (this);
    }

    /**
     * Copies the specified struct data to this struct.
     *
     * @param src the source struct
     * @return this struct
     */
    public RawInputHeader copyFrom(RawInputHeader src) {
        // Copies exactly SIZE raw bytes, so both structs must point at valid memory of at least
        // that size.
        MemoryUtil.memCopy(src.address(), address(), SIZE);
        return (this);
    }

    /**
     * malloc leaves the memory uninitialized and calloc zeroes it; both allocate off-heap, so the
     * caller must release the result with free().
     */
    public static RawInputHeader malloc() {
        return (new RawInputHeader(MemoryUtil.nmemAllocChecked(SIZE), null));
    }

    public static RawInputHeader calloc() {
        return (new RawInputHeader(MemoryUtil.nmemCallocChecked(1, SIZE), null));
    }

    /**
     * Backed by a direct ByteBuffer kept as the container, so the memory lives as long as that
     * buffer is reachable and needs no explicit free.
     */
    public static RawInputHeader create() {
        ByteBuffer container = BufferUtils.createByteBuffer(SIZE);
        return (new RawInputHeader(MemoryUtil.memAddress(container), container));
    }

    /**
     * Views existing memory without owning it; address 0 is accepted here, while wrapNullable maps
     * it to null.
     */
    public static RawInputHeader wrap(long address) {
        return (new RawInputHeader(address, null));
    }

    @Nullable
    public static RawInputHeader wrapNullable(long address) {
        return address == 0 ? null : new RawInputHeader(address, null);
    }

    public static RawInputHeaderBuffer mallocBuffer(int capacity) {
        // __checkMalloc validates capacity times SIZE before allocating; for example, capacity 10
        // with SIZE 24 requests 240 bytes.
        return (new RawInputHeaderBuffer(MemoryUtil.nmemAllocChecked(__checkMalloc(capacity, SIZE)), capacity));
    }

    public static RawInputHeaderBuffer callocBuffer(int capacity) {
        return (new RawInputHeaderBuffer(MemoryUtil.nmemCallocChecked(capacity, SIZE), capacity));
    }

    public static RawInputHeaderBuffer createBuffer(int capacity) {
        ByteBuffer container = __create(capacity, SIZE);
        return (new RawInputHeaderBuffer(MemoryUtil.memAddress(container), container));
    }

    public static RawInputHeaderBuffer wrapBuffer(long address, int cap) {
        return (new RawInputHeaderBuffer(address, cap));
    }

    @Nullable
    public static RawInputHeaderBuffer wrapNullableBuffer(long address, int cap) {
        return address == 0 ? null : new RawInputHeaderBuffer(address, cap);
    }

    /**
     * The stack variants allocate from the given MemoryStack with the struct's alignment; that
     * memory is reclaimed when the stack frame is popped, so the result must not outlive it.
     */
    public static RawInputHeader stackMalloc(MemoryStack stack) {
        return (new RawInputHeader(stack.nmalloc(ALIGNMENT, SIZE), null));
    }

    public static RawInputHeader stackCalloc(MemoryStack stack) {
        return (new RawInputHeader(stack.ncalloc(ALIGNMENT, 1, SIZE), null));
    }

    public static RawInputHeaderBuffer stackMallocBuffer(int capacity, MemoryStack stack) {
        return (new RawInputHeaderBuffer(stack.nmalloc(ALIGNMENT, (capacity) * SIZE), capacity));
    }

    public static RawInputHeaderBuffer stackCallocBuffer(int capacity, MemoryStack stack) {
        return (new RawInputHeaderBuffer(stack.ncalloc(ALIGNMENT, capacity, SIZE), capacity));
    }

    /**
     * The static accessors take a raw struct address, so they work on memory that has no Java
     * wrapper.
     */
    public static int getTypeAt(long struct) {
        return (MemoryUtil.memGetInt(struct + RawInputHeader.TYPE_OFFSET));
    }

    public static int getSizeAt(long struct) {
        return MemoryUtil.memGetInt(struct + RawInputHeader.SIZE_OFFSET);
    }

    public static long getDeviceAt(long struct) {
        return MemoryUtil.memGetAddress(struct + RawInputHeader.DEVICE_OFFSET);
    }

    public static long getParamAt(long struct) {
        return (MemoryUtil.memGetAddress(struct + RawInputHeader.PARAM_OFFSET));
    }

    public static void putType(long struct, int value) {
        MemoryUtil.memPutInt(struct + RawInputHeader.TYPE_OFFSET, (value));
    }

    public static void putSize(long struct, int value) {
        MemoryUtil.memPutInt(struct + RawInputHeader.SIZE_OFFSET, value);
    }

    public static void putDevice(long struct, long value) {
        // Checks.check rejects a zero handle when LWJGL checks are enabled; putParam has no such
        // check, so the parameter may be zero.
        MemoryUtil.memPutAddress(struct + RawInputHeader.DEVICE_OFFSET, Checks.check(value));
    }

    public static void putParam(long struct, long value) {
        MemoryUtil.memPutAddress(struct + RawInputHeader.PARAM_OFFSET, value);
    }

    /**
     * Validates pointer members that should not be {@code NULL}.
     *
     * @param struct the struct to validate
     */
    public static void checkDevice(long struct) {
        // Reads the stored handle and applies the same non-zero check that is used when writing
        // it.
        Checks.check(MemoryUtil.memGetAddress(struct + RawInputHeader.DEVICE_OFFSET));
    }

    protected RawInputHeader create(long address, @Nullable ByteBuffer container) {
        return (wrap(address, container));
    }

    public static class RawInputHeaderBuffer extends StructBuffer<RawInputHeader, RawInputHeader.RawInputHeaderBuffer> implements NativeResource {

        /**
         * Placeholder that getElementFactory hands to StructBuffer; it wraps address -1 rather
         * than real memory.
         */
        private static final RawInputHeader INVALID = RawInputHeader.wrap(-1);

        /**
         * Capacity is the whole number of structs in the remaining bytes: 50 bytes with SIZE 24
         * give 2 elements, and the last 2 bytes are ignored.
         */
        public RawInputHeaderBuffer(ByteBuffer container) {
            super(container, container.remaining() / RawInputHeader.SIZE);
        }

        /**
         * Wraps memory without a container, starting at position 0 with limit and capacity both
         * equal to cap.
         */
        public RawInputHeaderBuffer(long address, int cap) {
            super(address, null, -1, 0, cap, cap);
        }

        /**
         * A null container gives a buffer whose limit and capacity are 0.
         */
        RawInputHeaderBuffer(long address, @Nullable ByteBuffer container) {
            super(address, container, -1, 0, container == null ? 0 : container.remaining() / RawInputHeader.SIZE, container == null ? 0 : container.remaining() / RawInputHeader.SIZE);
        }

        RawInputHeaderBuffer(long address, @Nullable ByteBuffer container, int mark, int position, int limit, int capacity) {
            super(address, container, mark, position, limit, capacity);
        }

        @Override
        protected RawInputHeader.RawInputHeaderBuffer self() {
            return typedSelf();
        }

        protected RawInputHeader.RawInputHeaderBuffer typedSelf() {
            return (this);
        }

        protected RawInputHeader.RawInputHeaderBuffer create(long address, @Nullable ByteBuffer container, int mark, int position, int limit, int capacity) {
            return (new RawInputHeader.RawInputHeaderBuffer(address, container, mark, position, limit, capacity));
        }

        @Override
        protected RawInputHeader getElementFactory() {
            return (elementFactory());
        }

        protected RawInputHeader elementFactory() {
            return (RawInputHeader.RawInputHeaderBuffer.INVALID);
        }

        /**
         * Buffer accessors act on the struct at the current position, because a struct buffer's
         * address() points there; moving the position moves them to another element.
         */
        @NativeType("DWORD")
        public int getType() {
            return getTypeAt(address());
        }

        @NativeType("DWORD")
        public int getSize() {
            return getSizeAt(address());
        }

        @NativeType("HANDLE")
        public long getDevice() {
            return getDeviceAt(address());
        }

        @NativeType("WPARAM")
        public long getParam() {
            return (getParamAt(address()));
        }

        public RawInputHeader.RawInputHeaderBuffer setType(@NativeType("DWORD") int value) {
            RawInputHeader.putType(address(), (value));
            return (this);
        }

        public RawInputHeader.RawInputHeaderBuffer setSize(@NativeType("DWORD") int value) {
            RawInputHeader.putSize(address(), (value));
            return (this);
        }

        public RawInputHeader.RawInputHeaderBuffer setDevice(@NativeType("HANDLE") long value) {
            RawInputHeader.putDevice(address(), (value));
            return (this);
        }

        public RawInputHeader.RawInputHeaderBuffer setParam(@NativeType("WPARAM") long value) {
            RawInputHeader.putParam(address(), (value));
            return (this);
        }
    }
}
