// Stand-in for the game class net.minecraft.class_8030 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import org.joml.Matrix3x2f;

public class class_8030 {
    public class_8030() {}
    public class_8030(int a0, int a1, int a2, int a3) {}
    public int method_49618() { return 0; }
    public int method_49619() { return 0; }
    public int method_49620() { return 0; }
    public int method_49621() { return 0; }
    public class_8030 method_49701(class_8030 a0) { return null; }
    public class_8030 method_71523(Matrix3x2f a0) { return null; }
    public boolean method_71524(class_8030 a0) { return false; }
}
