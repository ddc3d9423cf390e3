package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.NativeResource;
import org.lwjgl.system.Struct;

/**
 * Native struct holding an {@code int} count followed by a pointer to a buffer of {@link LayoutStruct}s.
 */
final class BufferInfoStruct extends Struct<BufferInfoStruct> implements NativeResource {

	/**
	 * The struct size in bytes.
	 */
	public static final int SIZEOF;

	/**
	 * The struct alignment in bytes.
	 */
	public static final int ALIGNOF;

	/**
	 * The struct member offsets.
	 */
	public static final int
		COUNT_OFFSET,
		BUFFER_OFFSET;

	static {

		// A 4-byte count then a pointer aligned to its own size. On 64-bit this gives
		// BUFFER_OFFSET 8 and SIZEOF 16.
		final Layout layout = __struct(
			__member(4),
			__member(POINTER_SIZE)
		);

		SIZEOF = layout.getSize();
		ALIGNOF = layout.getAlignment();
		COUNT_OFFSET = layout.offsetof(0);
		BUFFER_OFFSET = layout.offsetof(1);
	}

	/**
	 * Creates a {@code BufferInfoStruct} instance at the specified memory.
	 *
	 * @param address the memory address
	 */
	protected BufferInfoStruct(final long address, final ByteBuffer container) {
		super(address, container);
	}

	protected BufferInfoStruct wrap(final long address, final ByteBuffer container) {
		return new BufferInfoStruct(address, container);
	}

	/**
	 * Returns the struct size in bytes.
	 */
	@Override
	public int sizeof() { return SIZEOF; }

	public int getCount() { return nget(address()); }
	public long getBufferAddress() { return nget1(address()); }
	/**
	 * Wraps len elements at the stored pointer; the count field is not consulted.
	 */
	public LayoutStruct.LayoutStructBuffer getBuffer(final int len) { return nget2(address(), len); }

	public BufferInfoStruct setCount(final int uint) { nset(address(), uint); return this; }
	public BufferInfoStruct setBufferAddress(final long pointer) { nset1(address(), pointer); return this; }
	/**
	 * Stores only the address. The count must be set separately with setCount.
	 */
	public BufferInfoStruct setBuffer(final LayoutStruct.LayoutStructBuffer buffer) {
		nset1(address(), buffer.address());
		return this;
	}



	/**
	 * Uses ncalloc, so the count starts at 0 and the pointer at null. The memory lives only until
	 * the stack frame is popped.
	 */
	public static BufferInfoStruct malloc(MemoryStack stack) {
		return new BufferInfoStruct(stack.ncalloc(ALIGNOF, 1, SIZEOF), null);
	}

	/** Unsafe version of {@link #getCount}. */
	public static int nget(final long struct) { return MemoryUtil.memGetInt(struct + BufferInfoStruct.COUNT_OFFSET); }

	/** Unsafe version of {@link #getBufferAddress}. */
	public static long nget1(final long struct) { return MemoryUtil.memGetAddress(struct + BufferInfoStruct.BUFFER_OFFSET); }
	public static LayoutStruct.LayoutStructBuffer nget2(final long struct, final int len) { return LayoutStruct.wrapBuffer(nget1(struct), len); }

	/** Unsafe version of {@link #setCount}. */
	public static void nset(final long struct, final int value) { MemoryUtil.memPutInt(struct + BufferInfoStruct.COUNT_OFFSET, value); }

	/** Unsafe version of {@link #setBufferAddress}. */
	public static void nset1(final long struct, final long value) { MemoryUtil.memPutAddress(struct + BufferInfoStruct.BUFFER_OFFSET, value); }

	@Override
	protected BufferInfoStruct create(final long address, final ByteBuffer container) {
		return wrap(address, container);
	}
}
