// Stand-in for the game class net.minecraft.class_10859 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBuffer;
import java.nio.ByteBuffer;

public class class_10859 extends GpuBuffer {
    public boolean field_57839;
    public int field_57842;
    public class_10859() {}
    public class_10859(Object a0) {}
    // A GL buffer: its usage and size, its GL id, its persistent mapping if it has one.
    protected ByteBuffer field_60010;
    public class_10859(java.util.function.Supplier<String> label, class_10874 directStateAccess, int usage, long size, int glId, ByteBuffer persistentMapping) {
        super(usage, size);
        field_57842 = glId;
        field_60010 = persistentMapping;
    }
    public static class class_11269 {
        public class_11269() {}
        public class_11269(Object a0) {}
        public class_11269(Runnable a0, class_10859 a1, ByteBuffer a2) {}
    }
}
