// Stand-in for the game class net.minecraft.class_11280 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import java.nio.ByteBuffer;

public class class_11280<T> implements AutoCloseable {
    public class_11280() {}
    public class_11280(String a0, int a1, int a2) {}
    public void method_71100() {}
    public void close() {}
    public GpuBufferSlice method_71102(class_11280.class_11281 a0) { return null; }
    public interface class_11281 {
        default void method_71104(ByteBuffer a0) {}
    }
}
