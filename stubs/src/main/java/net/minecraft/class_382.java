// Stand-in for the game class net.minecraft.class_382 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import org.joml.Matrix4f;

public class class_382 extends class_11768 {
    public class_382.HolderOf_method_51642 field_44760;
    public void method_2025(boolean a0, float a1, float a2, float a3, Matrix4f a4, class_4588 a5, int a6, boolean a7, int a8) {}
    // The type the client code reaches only through field_44760, never by name: a stand-in with what it calls.
    public static class HolderOf_method_51642 {
        public class_1921 method_51642(class_327.class_6415 a0) { return null; }
    }
}
