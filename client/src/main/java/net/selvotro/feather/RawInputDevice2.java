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

/** {@code RAWINPUTDEVICE} struct */
public class RawInputDevice2 extends Struct<RawInputDevice2>
        implements
        NativeResource
{

    /** The struct size in bytes. */
    public static final int SIZEOF;

    /** The struct alignment in bytes. */
    public static final int
            ALIGNOF,

    /** The struct member offsets. */
    USAGE_PAGE,
            USAGE,
            FLAGS,
            HWND_TARGET;

    /**
     * The member order must match the native RAWINPUTDEVICE field order, because offsetof(i)
     * refers to the i-th __member. Each member is aligned to its own size. On 64-bit the offsets
     * are 0, 2, 4 and 8, SIZEOF is 16 and ALIGNOF is 8. On 32-bit the offsets are 0, 2, 4 and 8,
     * and SIZEOF is 12.
     */
    static
    {
        Layout layout = __struct(
                __member(2),
                __member(2),
                __member(4),
                __member(POINTER_SIZE)
        );

        SIZEOF = layout.getSize();
        ALIGNOF = layout.getAlignment();

        // These offsets are added to a struct address by the static n* accessors below. Reordering
        // the members without updating these indices would make the accessors read the wrong
        // bytes.
        USAGE_PAGE = layout.offsetof(0);
        USAGE = layout.offsetof(1);
        FLAGS = layout.offsetof(2);
        HWND_TARGET = layout.offsetof(3);
    }

    protected RawInputDevice2(long address, @Nullable ByteBuffer container) {
        super(address, container);
    }

    /**
     * Struct and StructBuffer call this to make new views over existing memory, such as the
     * elements of a buffer. It allocates nothing.
     */
    @Override
    protected RawInputDevice2 create(long address, @Nullable ByteBuffer container) {
        return new RawInputDevice2(address, container);
    }

    /** Creates a {@code RawInputDevice2} instance at the specified memory. */
    public RawInputDevice2(ByteBuffer container) {
        // The struct starts at the container's current position, and __checkContainer requires at
        // least SIZEOF bytes remaining there.
        super(MemoryUtil.memAddress(container), __checkContainer(container, SIZEOF));
    }

    @Override
    public int sizeof() { return SIZEOF; }

    /** @return the value of the {@code usUsagePage} field. */
    @NativeType("USHORT")
    public short getUsagePage() { return nusUsagePage(address()); }
    /** @return the value of the {@code usUsage} field. */
    @NativeType("USHORT")
    public short getUsage() { return nusUsage(address()); }
    /** @return the value of the {@code dwFlags} field. */
    @NativeType("DWORD")
    public int getFlags() { return ndwFlags(address()); }
    /** @return the value of the {@code hwndTarget} field. */
    @NativeType("HWND")
    public long getHwndTarget() { return nhwndTarget(address()); }

    /** Sets the specified value to the {@code usUsagePage} field. */
    public RawInputDevice2 setUsagePage(@NativeType("USHORT") short value) { nusUsagePage(address(), value); return this; }
    /** Sets the specified value to the {@code usUsage} field. */
    public RawInputDevice2 setUsage(@NativeType("USHORT") short value) { nusUsage(address(), value); return this; }
    /** Sets the specified value to the {@code dwFlags} field. */
    public RawInputDevice2 setFlags(@NativeType("DWORD") int value) { ndwFlags(address(), value); return this; }
    /** Sets the specified value to the {@code hwndTarget} field. */
    public RawInputDevice2 setHwndTarget(@NativeType("HWND") long value) { nhwndTarget(address(), value); return this; }

    /** Initializes this struct with the specified values. */
    public RawInputDevice2 setAll(
            short usUsagePage,
            short usUsage,
            int dwFlags,
            long hwndTarget
    ) {
        // The fields do not overlap, so the setter order does not matter. usUsagePage and usUsage
        // are unsigned natively but Java short is signed, so 0x8000 reads back as -32768.
        setUsagePage(usUsagePage);
        setUsage(usUsage);
        setFlags(dwFlags);
        setHwndTarget(hwndTarget);

        return this;
    }

    /** Copies the specified struct data to this struct. */
    public RawInputDevice2 copyFrom(RawInputDevice2 src) {
        // Copies exactly SIZEOF raw bytes from src into this struct. Both addresses must point to
        // valid memory of at least that size.
        MemoryUtil.memCopy(src.address(), address(), SIZEOF);
        return this;
    }

    /** Returns a new {@code RAWINPUTDEVICE} instance allocated with {@link MemoryUtil#memAlloc memAlloc}. The instance must be explicitly freed. */
    public static RawInputDevice2 malloc() {
        // The memory is uninitialised and is not tied to any Java object. It stays allocated until
        // freed, and reading a field before setting it yields garbage.
        return new RawInputDevice2(MemoryUtil.nmemAllocChecked(SIZEOF), null);
    }

    /** Returns a new {@code RAWINPUTDEVICE} instance allocated with {@link MemoryUtil#memCalloc memCalloc}. The instance must be explicitly freed. */
    public static RawInputDevice2 calloc() {
        // Same as malloc(), but all fields start at zero, including a null hwndTarget.
        return new RawInputDevice2(MemoryUtil.nmemCallocChecked(1L, SIZEOF), null);
    }

    /** Returns a new {@code RAWINPUTDEVICE} instance allocated with {@link BufferUtils}. */
    public static RawInputDevice2 create() {
        // The ByteBuffer is kept as the container so the memory stays reachable, and is released
        // by the garbage collector rather than by free().
        ByteBuffer container = BufferUtils.createByteBuffer(SIZEOF);
        return new RawInputDevice2(MemoryUtil.memAddress(container), container);
    }

    /** Returns a new {@code RAWINPUTDEVICE} instance for the specified memory address. */
    public static RawInputDevice2 create(long address) {
        // Wraps the address without any check. A 0 address gives a struct whose accessors touch
        // address 0.
        return new RawInputDevice2(address, null);
    }

    /** Like {@link #create(long) create}, but returns {@code null} if {@code address} is {@code NULL}. */
    @Nullable
    public static RawInputDevice2 createSafe(long address) {
        // Returns null for address 0 instead of wrapping it.
        return address == 0L ? null : new RawInputDevice2(address, null);
    }

    /**
     * Returns a new {@link RawInputDeviceBuffer} instance allocated with {@link MemoryUtil#memAlloc memAlloc}. The instance must be explicitly freed.
     *
     * @param capacity the buffer capacity
     */
    public static RawInputDeviceBuffer malloc(int capacity) {
        // __checkMalloc validates capacity * SIZEOF before allocating. For example, 4 devices need
        // 64 bytes on 64-bit.
        return new RawInputDeviceBuffer(MemoryUtil.nmemAllocChecked(__checkMalloc(capacity, SIZEOF)), capacity);
    }

    /**
     * Returns a new {@link RawInputDeviceBuffer} instance allocated with {@link MemoryUtil#memCalloc memCalloc}. The instance must be explicitly freed.
     *
     * @param capacity the buffer capacity
     */
    public static RawInputDeviceBuffer calloc(int capacity) {
        // Count and element size are passed separately, so the zeroed block is capacity * SIZEOF
        // bytes.
        return new RawInputDeviceBuffer(MemoryUtil.nmemCallocChecked(capacity, SIZEOF), capacity);
    }

    /**
     * Returns a new {@link RawInputDeviceBuffer} instance allocated with {@link BufferUtils}.
     *
     * @param capacity the buffer capacity
     */
    public static RawInputDeviceBuffer create(int capacity) {
        // The container backs the buffer and keeps the memory alive. The buffer's capacity is
        // derived from its remaining bytes.
        ByteBuffer container = __create(capacity, SIZEOF);
        return new RawInputDeviceBuffer(MemoryUtil.memAddress(container), container);
    }

    /**
     * Create a {@link RawInputDeviceBuffer} instance at the specified memory.
     *
     * @param address  the memory address
     * @param capacity the buffer capacity
     */
    public static RawInputDeviceBuffer create(long address, int capacity) {
        return new RawInputDeviceBuffer(address, capacity);
    }

    /**
     * Like {@link #create(long, int) create}, but returns {@code null} if {@code address} is {@code NULL}.
     *
     * @param address  the memory address
     * @param capacity the buffer capacity
     */
    @Nullable
    public static RawInputDeviceBuffer createSafe(long address, int capacity) {
        // Returns null for address 0. Otherwise it wraps the address with the given capacity
        // without checking it.
        return address == 0L ? null : new RawInputDeviceBuffer(address, capacity);
    }

    /**
     * Returns a new {@code RAWINPUTDEVICE} instance allocated on the specified {@link MemoryStack}.
     *
     * <p>The instance is automatically freed when the {@link MemoryStack} is popped.</p>
     */
    public static RawInputDevice2 mallocStack(MemoryStack stack) {
        // The memory is aligned to ALIGNOF and is only valid until the stack frame it came from is
        // popped.
        return new RawInputDevice2(stack.nmalloc(ALIGNOF, SIZEOF), null);
    }

    /**
     * Returns a new {@code RAWINPUTDEVICE} instance allocated on the specified {@link MemoryStack} and initializes all its bits to zero.
     *
     * <p>The instance is automatically freed when the {@link MemoryStack} is popped.</p>
     */
    public static RawInputDevice2 callocStack(MemoryStack stack) {
        return new RawInputDevice2(stack.ncalloc(ALIGNOF, 1, SIZEOF), null);
    }

    /**
     * Returns a new {@link RawInputDeviceBuffer} instance allocated on the specified {@link MemoryStack}.
     *
     * <p>The instance is automatically freed when the {@link MemoryStack} is popped.</p>
     *
     * @param capacity the buffer capacity
     */
    public static RawInputDeviceBuffer mallocStack(int capacity, MemoryStack stack) {
        // The byte count is capacity * SIZEOF, computed in int. For example, 3 devices on 64-bit
        // take 48 bytes of the stack.
        return new RawInputDeviceBuffer(stack.nmalloc(ALIGNOF, capacity * SIZEOF), capacity);
    }

    /**
     * Returns a new {@link RawInputDeviceBuffer} instance allocated on the specified {@link MemoryStack} and initializes all its bits to zero.
     *
     * <p>The instance is automatically freed when the {@link MemoryStack} is popped.</p>
     *
     * @param capacity the buffer capacity
     */
    public static RawInputDeviceBuffer callocStack(int capacity, MemoryStack stack) {
        // Zeroed like calloc, and released when the stack frame is popped.
        return new RawInputDeviceBuffer(stack.ncalloc(ALIGNOF, capacity, SIZEOF), capacity);
    }

    /** Unsafe version of {@link #getUsagePage}. */
    public static short nusUsagePage(long struct) { return MemoryUtil.memGetShort(struct + RawInputDevice2.USAGE_PAGE); }
    /** Unsafe version of {@link #getUsage}. */
    public static short nusUsage(long struct) { return MemoryUtil.memGetShort(struct + RawInputDevice2.USAGE); }
    /** Unsafe version of {@link #getFlags}. */
    public static int ndwFlags(long struct) { return MemoryUtil.memGetInt(struct + RawInputDevice2.FLAGS); }
    /** Unsafe version of {@link #getHwndTarget}. */
    public static long nhwndTarget(long struct) { return MemoryUtil.memGetAddress(struct + RawInputDevice2.HWND_TARGET); }

    /** Unsafe version of {@link #setUsagePage(short) setUsagePage}. */
    public static void nusUsagePage(long struct, short value) { MemoryUtil.memPutShort(struct + RawInputDevice2.USAGE_PAGE, value); }
    /** Unsafe version of {@link #setUsage(short) setUsage}. */
    public static void nusUsage(long struct, short value) { MemoryUtil.memPutShort(struct + RawInputDevice2.USAGE, value); }
    /** Unsafe version of {@link #setFlags(int) setFlags}. */
    public static void ndwFlags(long struct, int value) { MemoryUtil.memPutInt(struct + RawInputDevice2.FLAGS, value); }
    /** Unsafe version of {@link #setHwndTarget(long) setHwndTarget}. */
    public static void nhwndTarget(long struct, long value) { MemoryUtil.memPutAddress(struct + RawInputDevice2.HWND_TARGET, value); }

    /** Checks that the {@code hwndTarget} field of the struct at the specified address is not {@code NULL}. */
    public static void ncheckHwndTarget(long struct) { Checks.check(MemoryUtil.memGetAddress(struct + RawInputDevice2.HWND_TARGET)); }

    /** An array of {@link RawInputDevice2} structs. */
    public static class RawInputDeviceBuffer extends StructBuffer<RawInputDevice2, RawInputDeviceBuffer>
            implements
            NativeResource
    {

        /**
         * Serves only as the factory whose create() produces element views. Its address of -1 is
         * never read through.
         */
        private static final RawInputDevice2 ELEMENT_FACTORY = RawInputDevice2.create(-1L);

        // Create a new {@code RawInputDeviceBuffer} instance backed by the specified container.
        public RawInputDeviceBuffer(ByteBuffer container) {
            // The element count truncates. For example, 40 remaining bytes with SIZEOF 16 give 2
            // elements, and the trailing 8 bytes are ignored.
            super(container, container.remaining() / RawInputDevice2.SIZEOF);
        }

        /**
         * Create a {@link RawInputDeviceBuffer} instance at the specified memory.
         *
         * @param address  the memory address
         * @param cap the buffer capacity
         */
        public RawInputDeviceBuffer(long address, int cap) {
            // No mark (-1), position 0, and limit equal to capacity, so all cap elements are
            // visible from the start.
            super(address, null, -1, 0, cap, cap);
        }

        /**
         * A null container gives a buffer with capacity and limit 0. Otherwise both come from the
         * container's remaining bytes divided by SIZEOF.
         */
        RawInputDeviceBuffer(long address, @Nullable ByteBuffer container) {
            super(address, container, -1, 0,
                    container == null ? 0 : container.remaining() / RawInputDevice2.SIZEOF,
                    container == null ? 0 : container.remaining() / RawInputDevice2.SIZEOF);
        }

        RawInputDeviceBuffer(long address, @Nullable ByteBuffer container, int mark, int position, int limit, int capacity) {
            super(address, container, mark, position, limit, capacity);
        }

        @Override
        protected RawInputDeviceBuffer self() {
            return this;
        }

        /**
         * StructBuffer uses this when slicing or duplicating, so views keep this subclass and its
         * field accessors.
         */
        protected RawInputDeviceBuffer newBufferInstance(long address, @Nullable ByteBuffer container, int mark, int pos, int lim, int cap) {
            return new RawInputDeviceBuffer(address, container, mark, pos, lim, cap);
        }

        @Override
        protected RawInputDevice2 getElementFactory() {
            return ELEMENT_FACTORY;
        }

        /** @return the value of the {@code usUsagePage} field. */
        @NativeType("USHORT")
        public short getUsagePage() { return nusUsagePage(address()); }
        /** @return the value of the {@code usUsage} field. */
        @NativeType("USHORT")
        public short getUsage() { return nusUsage(address()); }
        /** @return the value of the {@code dwFlags} field. */
        @NativeType("DWORD")
        public int getFlags() { return ndwFlags(address()); }
        /** @return the value of the {@code hwndTarget} field. */
        @NativeType("HWND")
        public long getHwndTarget() { return nhwndTarget(address()); }

        /** Sets the specified value to the {@code usUsagePage} field. */
        public RawInputDeviceBuffer setUsagePage(@NativeType("USHORT") short value) { nusUsagePage(address(), value); return this; }
        /** Sets the specified value to the {@code usUsage} field. */
        public RawInputDeviceBuffer setUsage(@NativeType("USHORT") short value) { nusUsage(address(), value); return this; }
        /** Sets the specified value to the {@code dwFlags} field. */
        public RawInputDeviceBuffer setFlags(@NativeType("DWORD") int value) { ndwFlags(address(), value); return this; }
        /** Sets the specified value to the {@code hwndTarget} field. */
        public RawInputDeviceBuffer setHwndTarget(@NativeType("HWND") long value) { nhwndTarget(address(), value); return this; }

    }

}
