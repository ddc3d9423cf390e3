/*
 * LWJGL view of a native struct holding four fixed-size UTF-16 fields, in the order name, path,
 * url, description. Size, alignment and offsets are computed once from the layout in the static
 * block, and instances are allocated zeroed on a MemoryStack.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.NativeResource;
import org.lwjgl.system.Struct;

final class WideStringStruct extends Struct<net.selvotro.feather.WideStringStruct> implements NativeResource {

    public static final int MAX_CHARS = 260;

    public static final int SIZE;

    public static final int ALIGNMENT;

    public static final int nameOffset;

    public static final int pathOffset;

    public static final int urlOffset;

    public static final int descriptionOffset;

    static {
        // Each field is 260 two-byte units, 520 bytes, so the four fields take 2080 bytes before
        // any alignment padding.
        Struct.Layout layout = __struct(
                __array(2, MAX_CHARS),
                __array(2, MAX_CHARS),
                __array(2, MAX_CHARS),
                __array(2, MAX_CHARS)
        );

        SIZE = layout.getSize();
        ALIGNMENT = layout.getAlignment();
        nameOffset = layout.offsetof(0);
        pathOffset = layout.offsetof(1);
        urlOffset = layout.offsetof(2);
        descriptionOffset = layout.offsetof(3);
    }

    protected WideStringStruct(long address, ByteBuffer container) {
        super(address, container);
    }

    @Override
    protected net.selvotro.feather.WideStringStruct create(long address, ByteBuffer container) {
        return new net.selvotro.feather.WideStringStruct(address, container);
    }

    @Override
    public int sizeof() {
        return SIZE;
    }

    public String readString() {
        return readUtf16(address());
    }

    public static net.selvotro.feather.WideStringStruct allocate(MemoryStack stack) {
        // ncalloc zero-fills the memory, so reading before anything is written gives an empty
        // string.
        return new net.selvotro.feather.WideStringStruct(stack.ncalloc(ALIGNMENT, 1, SIZE), null);
    }

    /**
     * memUTF16 reads from the name field's start up to the first null unit.
     */
    public static String readUtf16(long struct) {
        return MemoryUtil.memUTF16(struct + nameOffset);
    }

}
