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

/**
 * Fixed-layout native struct of four 16-bit and two 32-bit fields, read and written directly at
 * its memory address.
 */
public class RawInputStruct extends Struct<RawInputStruct> implements NativeResource {

    /**
     * The struct size in bytes.
     */
    public static final int SIZE;

    /**
     * The struct alignment in bytes.
     */
    public static final int ALIGNMENT;

    public static final int OFFSET_MAKE_CODE;

    public static final int OFFSET_FLAGS;

    public static final int OFFSET_RESERVED;

    public static final int OFFSET_VKEY;

    public static final int OFFSET_MESSAGE;

    public static final int OFFSET_EXTRA_INFORMATION;

    static {
        // Member order fixes the offsets read by offsetof below. Each member is aligned to its own
        // size, so the offsets are 0, 2, 4, 6, 8 and 12, SIZE is 16 and ALIGNMENT is 4. Reordering
        // members shifts every later offset.
        Layout layout = __struct(
                __member(2),
                __member(2),
                __member(2),
                __member(2),
                __member(4),
                __member(4)
        );
        SIZE = layout.getSize();
        ALIGNMENT = layout.getAlignment();
        OFFSET_MAKE_CODE = layout.offsetof(0);
        OFFSET_FLAGS = layout.offsetof(1);
        OFFSET_RESERVED = layout.offsetof(2);
        OFFSET_VKEY = layout.offsetof(3);
        OFFSET_MESSAGE = layout.offsetof(4);
        OFFSET_EXTRA_INFORMATION = layout.offsetof(5);
    }
    /**
     * Creates a {@code RawInputStruct} instance at the specified memory address.
     *
     * @param address   the memory address
     * @param container the parent container, may be {@code null}
     */
    protected RawInputStruct(long address, @Nullable ByteBuffer container) {
        super(address, container);
    }

    @Override
    protected RawInputStruct create(long address, @Nullable ByteBuffer container) {
        return new RawInputStruct(address, container);
    }

    /**
     * Creates a {@code RawInputStruct} instance backed by the specified container. The created instance holds a strong reference to the
     * container object.
     */
    public RawInputStruct(ByteBuffer container) {
        // __checkContainer requires at least SIZE bytes remaining. The struct starts at the
        // container's current position, not at its start.
        super(MemoryUtil.memAddress(container), __checkContainer(container, SIZE));
    }

    @Override
    public int sizeof() {
        return SIZE;
    }

    /**
     * @return the value of the {@code makeCode} field.
     */
    @NativeType("USHORT")
    public short getMakeCode() {
        // The native field is unsigned but a Java short is signed, so values above 32767 come back
        // negative. Mask with 0xFFFF for the unsigned value.
        return readMakeCode(address());
    }

    /**
     * @return the value of the {@code flags} field.
     */
    @NativeType("USHORT")
    public short getFlags() {
        return readFlags(address());
    }

    /**
     * @return the value of the {@code reserved} field.
     */
    @NativeType("USHORT")
    public short getReserved() {
        return readReserved(address());
    }

    /**
     * @return the value of the {@code VKey} field.
     */
    @NativeType("USHORT")
    public short getVKey() {
        return readVKey(address());
    }

    /**
     * @return the value of the {@code message} field.
     */
    @NativeType("UINT")
    public int getMessage() {
        // Read as a signed int. Mask with 0xFFFFFFFFL for the unsigned value.
        return readMessage(address());
    }

    /**
     * @return the value of the {@code extraInformation} field.
     */
    @NativeType("ULONG")
    public int getExtraInformation() {
        // Occupies 4 bytes here, as the layout declares.
        return readExtraInformation(address());
    }

    /**
     * Sets the specified value to the {@code makeCode} field.
     */
    public RawInputStruct setMakeCode(@NativeType("USHORT") short value) {
        writeMakeCode(address(), value);
        return this;
    }

    /**
     * Sets the specified value to the {@code flags} field.
     */
    public RawInputStruct setFlags(@NativeType("USHORT") short value) {
        writeFlags(address(), value);
        return this;
    }

    /**
     * Sets the specified value to the {@code reserved} field.
     */
    public RawInputStruct setReserved(@NativeType("USHORT") short value) {
        writeReserved(address(), value);
        return this;
    }

    /**
     * Sets the specified value to the {@code VKey} field.
     */
    public RawInputStruct setVKey(@NativeType("USHORT") short value) {
        writeVKey(address(), value);
        return this;
    }

    /**
     * Sets the specified value to the {@code message} field.
     */
    public RawInputStruct setMessage(@NativeType("UINT") int value) {
        writeMessage(address(), value);
        return this;
    }

    /**
     * Sets the specified value to the {@code extraInformation} field.
     */
    public RawInputStruct setExtraInformation(@NativeType("ULONG") int value) {
        writeExtraInformation(address(), value);
        return this;
    }

    /**
     * Initializes this struct with the specified values.
     */
    public RawInputStruct set(
            short makeCode,
            short flags,
            short reserved,
            short vKey,
            int message,
            int extraInformation
    ) {
        setMakeCode(makeCode);
        setFlags(flags);
        setReserved(reserved);
        setVKey(vKey);
        setMessage(message);
        setExtraInformation(extraInformation);

        return this;
    }

    /**
     * Copies the specified struct data to this struct.
     *
     * @param src the source struct
     * @return this struct
     */
    public RawInputStruct copyFrom(RawInputStruct src) {
        // Raw copy of all 16 bytes from src's address into this one. Both addresses must point to
        // live struct memory.
        MemoryUtil.memCopy(src.address(), address(), SIZE);
        return this;
    }

    /**
     * Returns a new {@code RawInputStruct} instance allocated with {@link MemoryUtil#memAlloc memAlloc}. The instance must be explicitly freed.
     */
    public static RawInputStruct malloc() {
        // Contents are uninitialised; set the fields before reading them. There is no container,
        // so the memory must be freed explicitly.
        return new RawInputStruct(MemoryUtil.nmemAllocChecked(SIZE), null);
    }

    /**
     * Returns a new {@code RawInputStruct} instance allocated with {@link MemoryUtil#memCalloc memCalloc}. The instance must be explicitly freed.
     */
    public static RawInputStruct calloc() {
        // Zero-filled allocation of a single element.
        return new RawInputStruct(MemoryUtil.nmemCallocChecked(1, SIZE), null);
    }

    /**
     * Allocates a {@code RawInputStruct} instance allocated with {@link BufferUtils}.
     */
    public static RawInputStruct allocateBuffer() {
        // The memory belongs to the direct ByteBuffer kept as container and goes away with that
        // buffer, not through free.
        ByteBuffer container = BufferUtils.createByteBuffer(SIZE);
        return new RawInputStruct(MemoryUtil.memAddress(container), container);
    }

    /**
     * Returns a new {@code RawInputStruct} instance for the specified memory address.
     */
    public static RawInputStruct create2(long address) {
        // Wraps the address without allocating or checking it. The caller owns that memory and
        // must keep it valid while this view is used.
        return new RawInputStruct(address, null);
    }

    /**
     * Returns a new {@code RawInputStruct} instance for the specified memory address or {@code null} if the address is {@code NULL}.
     */
    @Nullable
    public static RawInputStruct createOrNull(long address) {
        // MemoryUtil.NULL is address 0.
        return address == MemoryUtil.NULL ? null : create2(address);
    }

    /**
     * Returns a new {@link RawInputStructBuffer} instance allocated with {@link MemoryUtil#memAlloc memAlloc}. The instance must be explicitly freed.
     *
     * @param capacity the buffer capacity
     */
    public static RawInputStructBuffer mallocBuffer(int capacity) {
        // __checkMalloc validates capacity * SIZE before allocating; capacity 4 allocates 64
        // bytes.
        return new RawInputStructBuffer(MemoryUtil.nmemAllocChecked(__checkMalloc(capacity, SIZE)), capacity);
    }

    /**
     * Returns a new {@link RawInputStructBuffer} instance allocated with {@link MemoryUtil#memCalloc memCalloc}. The instance must be explicitly freed.
     *
     * @param capacity the buffer capacity
     */
    public static RawInputStructBuffer callocBuffer(int capacity) {
        return new RawInputStructBuffer(MemoryUtil.nmemCallocChecked(capacity, SIZE), capacity);
    }

    /**
     * Allocates a {@link RawInputStructBuffer} instance allocated with {@link BufferUtils}.
     *
     * @param capacity the buffer capacity
     */
    public static RawInputStructBuffer allocateBufferWithCapacity(int capacity) {
        // __create allocates capacity * SIZE bytes, and the buffer constructor divides the
        // remaining bytes by SIZE back to the same capacity.
        ByteBuffer container = __create(capacity, SIZE);
        return new RawInputStructBuffer(MemoryUtil.memAddress(container), container);
    }

    /**
     * Create a {@link RawInputStructBuffer} instance at the specified memory.
     *
     * @param address  the memory address
     * @param capacity the buffer capacity
     */
    public static RawInputStructBuffer wrapBuffer(long address, int capacity) {
        return new RawInputStructBuffer(address, capacity);
    }

    /**
     * Create a {@link RawInputStructBuffer} instance at the specified memory or {@code null} if the address is {@code NULL}.
     *
     * @param address  the memory address
     * @param capacity the buffer capacity
     */
    @Nullable
    public static RawInputStructBuffer wrapBufferOrNull(long address, int capacity) {
        return address == MemoryUtil.NULL ? null : wrapBuffer(address, capacity);
    }

    /**
     * Returns a new {@code RawInputStruct} instance allocated on the specified {@link MemoryStack}.
     */
    public static RawInputStruct mallocOnStack(MemoryStack stack) {
        // Aligned to ALIGNMENT and owned by the current MemoryStack frame. It is released when
        // that frame is popped and must not be freed or used afterwards.
        return new RawInputStruct(stack.nmalloc(ALIGNMENT, SIZE), null);
    }

    /**
     * Returns a new {@code RawInputStruct} instance allocated with {@link MemoryStack#ncalloc}.
     */
    public static RawInputStruct callocOnStack(MemoryStack stack) {
        return new RawInputStruct(stack.ncalloc(ALIGNMENT, 1, SIZE), null);
    }

    /**
     * Returns a new {@link RawInputStructBuffer} instance allocated on the specified {@link MemoryStack}.
     *
     * @param capacity the buffer capacity
     */
    public static RawInputStructBuffer mallocBufferOnStack(int capacity, MemoryStack stack) {
        // Allocates capacity * SIZE bytes; 8 elements take 128 bytes.
        return new RawInputStructBuffer(stack.nmalloc(ALIGNMENT, capacity * SIZE), capacity);
    }

    /**
     * Returns a new {@link RawInputStructBuffer} instance allocated with {@link MemoryStack#ncalloc}.
     *
     * @param capacity the buffer capacity
     */
    public static RawInputStructBuffer callocBufferOnStack(int capacity, MemoryStack stack) {
        return new RawInputStructBuffer(stack.ncalloc(ALIGNMENT, capacity, SIZE), capacity);
    }

    /**
     * Unsafe version of {@link #getMakeCode}.
     */
    public static short readMakeCode(long struct) {
        // No bounds or null check: struct must be the address of a live RawInputStruct.
        return MemoryUtil.memGetShort(struct + OFFSET_MAKE_CODE);
    }

    /**
     * Unsafe version of {@link #getFlags}.
     */
    public static short readFlags(long struct) {
        return MemoryUtil.memGetShort(struct + OFFSET_FLAGS);
    }

    /**
     * Unsafe version of {@link #getReserved}.
     */
    public static short readReserved(long struct) {
        return MemoryUtil.memGetShort(struct + OFFSET_RESERVED);
    }

    /**
     * Unsafe version of {@link #getVKey}.
     */
    public static short readVKey(long struct) {
        return MemoryUtil.memGetShort(struct + OFFSET_VKEY);
    }

    /**
     * Unsafe version of {@link #getMessage}.
     */
    public static int readMessage(long struct) {
        return MemoryUtil.memGetInt(struct + OFFSET_MESSAGE);
    }

    /**
     * Unsafe version of {@link #getExtraInformation}.
     */
    public static int readExtraInformation(long struct) {
        return MemoryUtil.memGetInt(struct + OFFSET_EXTRA_INFORMATION);
    }

    /**
     * Unsafe version of {@link #setMakeCode}.
     */
    public static void writeMakeCode(long struct, short value) {
        MemoryUtil.memPutShort(struct + OFFSET_MAKE_CODE, value);
    }

    /**
     * Unsafe version of {@link #setFlags}.
     */
    public static void writeFlags(long struct, short value) {
        MemoryUtil.memPutShort(struct + OFFSET_FLAGS, value);
    }

    /**
     * Unsafe version of {@link #setReserved}.
     */
    public static void writeReserved(long struct, short value) {
        MemoryUtil.memPutShort(struct + OFFSET_RESERVED, value);
    }

    /**
     * Unsafe version of {@link #setVKey}.
     */
    public static void writeVKey(long struct, short value) {
        MemoryUtil.memPutShort(struct + OFFSET_VKEY, value);
    }

    /**
     * Unsafe version of {@link #setMessage}.
     */
    public static void writeMessage(long struct, int value) {
        MemoryUtil.memPutInt(struct + OFFSET_MESSAGE, value);
    }

    /**
     * Unsafe version of {@link #setExtraInformation}.
     */
    public static void writeExtraInformation(long struct, int value) {
        MemoryUtil.memPutInt(struct + OFFSET_EXTRA_INFORMATION, value);
    }

    /**
     * An array of {@link RawInputStruct} structs.
     */
    public static class RawInputStructBuffer extends StructBuffer<RawInputStruct, RawInputStructBuffer> implements NativeResource {

        /**
         * StructBuffer uses this instance to create element views and get the element size. Its
         * placeholder address -1 is not a real struct.
         */
        private static final RawInputStruct ELEMENT_FACTORY = RawInputStruct.create2(-1L);

        /**
         * Creates a new {@code RawInputStructBuffer} instance backed by the specified container.
         *
         * <p>Changes to the container's content will be visible to the struct buffer instance and vice versa. The two buffers' position, limit, and mark values
         * will be independent.</p>
         *
         * <p>The new buffer's position will be zero, its limit will be the number of structs in the container, its mark will be undefined, and its capacity will
         * be the number of structs in the container.</p>
         *
         * <p>The created buffer instance holds a strong reference to the container object.</p>
         */
        public RawInputStructBuffer(ByteBuffer container) {
            // Capacity is the number of whole structs in the remaining bytes: 40 bytes give 2
            // structs and the trailing 8 bytes are ignored.
            super(container, container.remaining() / SIZE);
        }

        /**
         * Creates a new {@code RawInputStructBuffer} instance that will use the specified {@code address} as backing memory.
         *
         * <p>The returned struct buffer is not associated with a {@link ByteBuffer} container.</p>
         *
         * @param address  the memory address
         * @param capacity the number of elements in the buffer
         */
        public RawInputStructBuffer(long address, int capacity) {
            // Mark -1 means no mark is set. Position starts at 0 and limit equals capacity.
            super(address, null, -1, 0, capacity, capacity);
        }

        RawInputStructBuffer(long address, @Nullable ByteBuffer container) {
            // Without a container the buffer has zero capacity. Otherwise capacity is remaining /
            // SIZE, as in the public constructor.
            super(address, container, -1, 0, container == null ? 0 : container.remaining() / SIZE, container == null ? 0 : container.remaining() / SIZE);
        }

        RawInputStructBuffer(long address, @Nullable ByteBuffer container, int mark, int position, int limit, int capacity) {
            super(address, container, mark, position, limit, capacity);
        }

        @Override
        protected RawInputStructBuffer self() {
            return this;
        }

        protected RawInputStructBuffer create(long address, @Nullable ByteBuffer container, int mark, int position, int limit, int capacity) {
            return new RawInputStructBuffer(address, container, mark, position, limit, capacity);
        }

        @Override
        protected RawInputStruct getElementFactory() {
            return ELEMENT_FACTORY;
        }

        /**
         * @return the value of the {@code makeCode} field.
         */
        @NativeType("USHORT")
        public short getMakeCode() {
            // Buffer accessors act on the element at the current position: address() is the base
            // address plus position * SIZE.
            return readMakeCode(address());
        }

        /**
         * @return the value of the {@code flags} field.
         */
        @NativeType("USHORT")
        public short getFlags() {
            return readFlags(address());
        }

        /**
         * @return the value of the {@code reserved} field.
         */
        @NativeType("USHORT")
        public short getReserved() {
            return readReserved(address());
        }

        /**
         * @return the value of the {@code VKey} field.
         */
        @NativeType("USHORT")
        public short getVKey() {
            return readVKey(address());
        }

        /**
         * @return the value of the {@code message} field.
         */
        @NativeType("UINT")
        public int getMessage() {
            return readMessage(address());
        }

        /**
         * @return the value of the {@code extraInformation} field.
         */
        @NativeType("ULONG")
        public int getExtraInformation() {
            return readExtraInformation(address());
        }

        /**
         * Sets the specified value to the {@code makeCode} field.
         */
        public RawInputStructBuffer setMakeCode(@NativeType("USHORT") short value) {
            writeMakeCode(address(), value);
            return this;
        }

        /**
         * Sets the specified value to the {@code flags} field.
         */
        public RawInputStructBuffer setFlags(@NativeType("USHORT") short value) {
            writeFlags(address(), value);
            return this;
        }

        /**
         * Sets the specified value to the {@code reserved} field.
         */
        public RawInputStructBuffer setReserved(@NativeType("USHORT") short value) {
            writeReserved(address(), value);
            return this;
        }

        /**
         * Sets the specified value to the {@code VKey} field.
         */
        public RawInputStructBuffer setVKey(@NativeType("USHORT") short value) {
            writeVKey(address(), value);
            return this;
        }

        /**
         * Sets the specified value to the {@code message} field.
         */
        public RawInputStructBuffer setMessage(@NativeType("UINT") int value) {
            writeMessage(address(), value);
            return this;
        }

        /**
         * Sets the specified value to the {@code extraInformation} field.
         */
        public RawInputStructBuffer setExtraInformation(@NativeType("ULONG") int value) {
            writeExtraInformation(address(), value);
            return this;
        }

    }

}
