// Stand-in for the game class net.minecraft.class_761 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import org.joml.Matrix4f;
import org.joml.Vector4f;

public class class_761 {
    public void method_22710(class_9922 a0, class_9779 a1, boolean a2, class_4184 a3, Matrix4f a4, Matrix4f a5, Matrix4f a6, GpuBufferSlice a7, Vector4f a8, boolean a9) {}
    public static void method_22980(Object a0, Object a1, float a2, float a3, float a4, float a5, float a6, float a7, float a8, float a9, float a10, float a11) {}
    public static int method_23794(class_1920 a0, class_2338 a1) { return 0; }
    public int method_3246() { return 0; }
    public String method_3272() { return null; }
    public void method_3279() {}
    public String method_3289() { return null; }
    public void method_3292() {}
    public class_4604 method_62222() { return null; }
}
