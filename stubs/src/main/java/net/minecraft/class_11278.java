// Stand-in for the game class net.minecraft.class_11278 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;

public class class_11278 implements AutoCloseable {
    public class_11278() {}
    public void close() {}
    public class_11278(String a0, float a1, float a2, boolean a3) {}
    public GpuBufferSlice method_71092(int a0, int a1) { return null; }
}
