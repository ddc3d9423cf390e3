// Stand-in for the game class net.minecraft.class_11245 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import org.joml.Matrix3x2f;

public class class_11245 implements class_11384 {
    public class_11245() {}
    public class_11245(String a0, Matrix3x2f a1, class_11540 a2, int a3, int a4, Object a5) {}
}
