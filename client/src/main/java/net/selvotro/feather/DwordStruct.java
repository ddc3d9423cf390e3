/*
 * Describes native memory laid out as two 4-byte ints followed by a one-byte array, in the style
 * of an LWJGL Struct. Field offsets and the total size are computed once in the static block; the
 * static accessors take a raw address, and both the single-struct and buffer views call them with
 * their current address. Factories allocate with malloc or calloc (freed through NativeResource),
 * back the struct with a Java direct ByteBuffer, take space from a MemoryStack, or wrap an
 * existing address without owning it.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import javax.annotation.Nullable;

import org.lwjgl.BufferUtils;
import org.lwjgl.system.Checks;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.NativeResource;
import org.lwjgl.system.NativeType;
import org.lwjgl.system.Struct;
import org.lwjgl.system.StructBuffer;

import static org.lwjgl.system.MemoryUtil.*;

public class DwordStruct extends Struct<DwordStruct> implements NativeResource {
    public static final int SIZE;
    public static final int ALIGNMENT;
    public static final int OFFSET_FIRST;
    public static final int OFFSET_SECOND;
    public static final int OFFSET_BYTES;

    static {
        // Layout is a 4-byte member, another 4-byte member and a 1-element array of 1-byte items;
        // the layout computes padding, size and alignment.
        var layout = __struct(__member(4), __member(4), __array(1, 1));

        SIZE = layout.getSize();
        ALIGNMENT = layout.getAlignment();
        OFFSET_FIRST = layout.offsetof(0);
        OFFSET_SECOND = layout.offsetof(1);
        OFFSET_BYTES = layout.offsetof(2);
    }

    /**
     * A null container means the memory is not backed by a Java buffer.
     */
    protected DwordStruct(long address, @Nullable ByteBuffer container) {
        super(address, container);
    }

    /**
     * Used by the Struct base to create new views of the same type at another address.
     */
    protected DwordStruct create(long address, @Nullable ByteBuffer container) {
        return new DwordStruct(address, container);
    }

    /**
     * The buffer must have at least SIZE bytes remaining; the struct uses memory starting at the
     * buffer's current position.
     */
    public DwordStruct(ByteBuffer container) {
        super(memAddress(container), __checkContainer(container, DwordStruct.SIZE));
    }

    public int sizeof() {
        return SIZE;
    }

    @NativeType("DWORD")
    public int getFirst() {
        return getFirst(this.address());
    }

    @NativeType("DWORD")
    public int getSecond() {
        return getSecond(this.address());
    }

    /**
     * A one-byte ByteBuffer view over the struct's own memory, so writes through it change the
     * struct.
     */
    @NativeType("BYTE[1]")
    public ByteBuffer getBytes() {
        return getBytes(this.address());
    }

    /**
     * With checks enabled only index 0 is accepted.
     */
    @NativeType("BYTE")
    public byte getByte(int index) {
        return getByte(this.address(), index);
    }

    public DwordStruct setFirst(@NativeType("DWORD") int value) {
        setFirst(this.address(), value);
        return this;
    }

    public DwordStruct setSecond(@NativeType("DWORD") int value) {
        setSecond(this.address(), value);
        return this;
    }

    /**
     * Copies the buffer's remaining bytes into the array field; with checks on, more than one byte
     * is rejected.
     */
    public DwordStruct setBytes(@NativeType("BYTE[1]") ByteBuffer value) {
        setBytes(this.address(), value);
        return this;
    }

    public DwordStruct setByte(int index, @NativeType("BYTE") byte value) {
        setByte(this.address(), index, value);
        return this;
    }

    /**
     * Writes the two ints and then copies the byte data.
     */
    public DwordStruct set(int dwSizeHid, int dwCount, ByteBuffer bRawData) {
        this.setFirst(dwSizeHid);
        this.setSecond(dwCount);
        this.setBytes(bRawData);
        return this;
    }

    /**
     * A raw copy of SIZE bytes from src, padding included.
     */
    public DwordStruct copyFrom(DwordStruct src) {
        memCopy(src.address(), this.address(), SIZE);
        return this;
    }

    /**
     * Memory is uninitialised and must be released with free.
     */
    public static DwordStruct mallocStruct() {
        return new DwordStruct(nmemAllocChecked(SIZE), null);
    }

    /**
     * Same as mallocStruct but zero-filled.
     */
    public static DwordStruct callocStruct() {
        return new DwordStruct(nmemCallocChecked(1L, SIZE), null);
    }

    /**
     * Backed by a direct ByteBuffer, so the garbage collector owns the memory and free is not
     * needed.
     */
    public static DwordStruct createStruct() {
        ByteBuffer container = BufferUtils.createByteBuffer(SIZE);
        return new DwordStruct(memAddress(container), container);
    }

    /**
     * Takes no ownership and does no check on the address.
     */
    public static DwordStruct wrap(long address) {
        return new DwordStruct(address, null);
    }

    @Nullable
    public static DwordStruct wrapNullable(long address) {
        return address == 0L ? null : new DwordStruct(address, null);
    }

    /**
     * The byte count is validated before allocating capacity elements.
     */
    public static DwordStructBuffer mallocBuffer(int capacity) {
        return new DwordStructBuffer(nmemAllocChecked(__checkMalloc(capacity, SIZE)), capacity);
    }

    public static DwordStructBuffer callocBuffer(int capacity) {
        return new DwordStructBuffer(nmemCallocChecked(capacity, SIZE), capacity);
    }

    /**
     * Backed by a direct ByteBuffer sized for capacity elements.
     */
    public static DwordStructBuffer createBuffer(int capacity) {
        ByteBuffer container = __create(capacity, SIZE);
        return new DwordStructBuffer(memAddress(container), container);
    }

    public static DwordStructBuffer wrapBuffer(long address, int capacity) {
        return new DwordStructBuffer(address, capacity);
    }

    @Nullable
    public static DwordStructBuffer wrapBufferNullable(long address, int capacity) {
        return address == 0L ? null : new DwordStructBuffer(address, capacity);
    }

    /**
     * The memory belongs to the stack frame and becomes invalid when that frame is popped.
     */
    public static DwordStruct mallocStack(MemoryStack stack) {
        return new DwordStruct(stack.nmalloc(ALIGNMENT, SIZE), null);
    }

    public static DwordStruct callocStack(MemoryStack stack) {
        return new DwordStruct(stack.ncalloc(ALIGNMENT, 1, SIZE), null);
    }

    public static DwordStructBuffer mallocStackBuffer(int capacity, MemoryStack stack) {
        return new DwordStructBuffer(stack.nmalloc(ALIGNMENT, capacity * SIZE), capacity);
    }

    public static DwordStructBuffer callocStackBuffer(int capacity, MemoryStack stack) {
        return new DwordStructBuffer(stack.ncalloc(ALIGNMENT, capacity, SIZE), capacity);
    }

    /**
     * The static accessors add a field offset to the given address and do no null or bounds checks
     * on it.
     */
    public static int getFirst(long struct) {
        return memGetInt(struct + OFFSET_FIRST);
    }

    public static int getSecond(long struct) {
        return memGetInt(struct + OFFSET_SECOND);
    }

    public static ByteBuffer getBytes(long struct) {
        return memByteBuffer(struct + OFFSET_BYTES, 1);
    }

    public static byte getByte(long struct, int index) {
        return memGetByte(struct + OFFSET_BYTES + Checks.check(index, 1) * 1L);
    }

    public static void setFirst(long struct, int value) {
        memPutInt(struct + OFFSET_FIRST, value);
    }

    public static void setSecond(long struct, int value) {
        memPutInt(struct + OFFSET_SECOND, value);
    }

    /**
     * checkGT throws when the buffer holds more than one byte; a zero-length buffer copies
     * nothing.
     */
    public static void setBytes(long struct, ByteBuffer value) {
        if (Checks.CHECKS) {
            Checks.checkGT(value, 1);
        }

        memCopy(memAddress(value), struct + OFFSET_BYTES, value.remaining() * 1);
    }

    public static void setByte(long struct, int index, byte value) {
        memPutByte(struct + OFFSET_BYTES + Checks.check(index, 1) * 1L, value);
    }

    /**
     * A sequence of structs; each accessor acts on the element at the buffer's current position.
     */
    public static class DwordStructBuffer extends StructBuffer<DwordStruct, DwordStructBuffer> implements NativeResource {
        /**
         * The element factory the StructBuffer base uses to create element views.
         */
        private static final DwordStruct ELEMENT_FACTORY = DwordStruct.wrap(-1L);

        public DwordStructBuffer(ByteBuffer container) {
            // Integer division drops trailing bytes that do not make a whole element.
            super(container, container.remaining() / DwordStruct.SIZE);
        }

        public DwordStructBuffer(long address, int cap) {
            // No mark, position 0, and limit and capacity both set to cap.
            super(address, null, -1, 0, cap, cap);
        }

        DwordStructBuffer(long address, @Nullable ByteBuffer container) {
            // A null container gives a buffer with zero limit and capacity.
            super(address, container, -1, 0, container == null ? 0 : container.remaining() / DwordStruct.SIZE, container == null ? 0 : container.remaining() / DwordStruct.SIZE);
        }

        DwordStructBuffer(long address, @Nullable ByteBuffer container, int mark, int position, int limit, int capacity) {
            super(address, container, mark, position, limit, capacity);
        }

        protected DwordStructBuffer self() {
            return this;
        }

        protected DwordStructBuffer create(long address, @Nullable ByteBuffer container, int mark, int position, int limit, int capacity) {
            return new DwordStructBuffer(address, container, mark, position, limit, capacity);
        }

        protected DwordStruct getElementFactory() {
            return ELEMENT_FACTORY;
        }

        @NativeType("DWORD")
        public int getFirst() {
            return DwordStruct.getFirst(this.address());
        }

        @NativeType("DWORD")
        public int getSecond() {
            return DwordStruct.getSecond(this.address());
        }

        @NativeType("BYTE[1]")
        public ByteBuffer getBytes() {
            return DwordStruct.getBytes(this.address());
        }

        @NativeType("BYTE")
        public byte getByte(int index) {
            return DwordStruct.getByte(this.address(), index);
        }

        public DwordStructBuffer setFirst(@NativeType("DWORD") int value) {
            DwordStruct.setFirst(this.address(), value);
            return this;
        }

        public DwordStructBuffer setSecond(@NativeType("DWORD") int value) {
            DwordStruct.setSecond(this.address(), value);
            return this;
        }

        public DwordStructBuffer setBytes(@NativeType("BYTE[1]") ByteBuffer value) {
            DwordStruct.setBytes(this.address(), value);
            return this;
        }

        public DwordStructBuffer setByte(int index, @NativeType("BYTE") byte value) {
            DwordStruct.setByte(this.address(), index, value);
            return this;
        }
    }
}
