// Stand-in for the game class net.minecraft.class_11767 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import org.joml.Matrix4f;

public class class_11767 {
    public class_1921 method_73401(class_327.class_6415 a0) { return null; }
    public void method_73403(Matrix4f a0, class_4588 a1, int a2, boolean a3) {}
}
