/*
 * Views a native block of four fixed arrays of 260 two-byte units and reads the first one as a
 * UTF-16 string.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.system.NativeResource;
import org.lwjgl.system.Struct;

final class PathPanel extends Struct<PathPanel> implements NativeResource {

    public static final int MAX_PATH_LENGTH = 260;

    public static final int STRUCT_SIZE;

    public static final int STRUCT_ALIGNMENT;

    public static final int NAME_OFFSET;
    public static final int SECOND_FIELD_OFFSET;
    public static final int THIRD_FIELD_OFFSET;
    public static final int FOURTH_FIELD_OFFSET;

    static {
        // Each array takes 520 bytes, giving offsets 0, 520, 1040 and 1560, a total size of 2080
        // and alignment 2.
        Struct.Layout layout = __struct(
                __array(2, MAX_PATH_LENGTH),
                __array(2, MAX_PATH_LENGTH),
                __array(2, MAX_PATH_LENGTH),
                __array(2, MAX_PATH_LENGTH));

        STRUCT_SIZE = layout.getSize();
        STRUCT_ALIGNMENT = layout.getAlignment();

        NAME_OFFSET = layout.offsetof(0);
        SECOND_FIELD_OFFSET = layout.offsetof(1);
        THIRD_FIELD_OFFSET = layout.offsetof(2);
        FOURTH_FIELD_OFFSET = layout.offsetof(3);
    }

    protected PathPanel(long address, ByteBuffer container) {
        super(address, container);
    }

    @Override
    protected PathPanel create(long address, ByteBuffer container) {
        return new PathPanel(address, container);
    }

    public int sizeof() {
        return STRUCT_SIZE;
    }

    public String getName() {
        // memUTF16 reads up to the first zero char, so a freshly zeroed struct yields a name of
        // length zero.
        return readUtf16Name(address());
    }

    public static PathPanel allocateOnStack(MemoryStack stack) {
        // Zero-filled and valid only until the stack frame is popped.
        return new PathPanel(stack.ncalloc(STRUCT_ALIGNMENT, 1, STRUCT_SIZE), null);
    }

    public static String readUtf16Name(long address) {
        return MemoryUtil.memUTF16(address + NAME_OFFSET);
    }
}
