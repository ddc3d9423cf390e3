// Stand-in for the game class net.minecraft.class_382 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import org.joml.Matrix4f;

public class class_382 extends class_11768 {
    public Object field_44760;
    public void method_2025(boolean a0, float a1, float a2, float a3, Matrix4f a4, class_4588 a5, int a6, boolean a7, int a8) {}
}
