// Stand-in for the game class net.minecraft.class_4588 (intermediary name): a plain placeholder with only the members the client code uses; no game logic
// (a vertex's parts are taken and dropped; each part's call returns the consumer, so that the calls chain).
package net.minecraft;

import org.joml.Matrix3x2f;
import org.joml.Matrix4f;

public class class_4588 {
    public class_4588 method_1336(int a0, int a1, int a2, int a3) { return this; }
    public class_4588 method_22912(float a0, float a1, float a2) { return this; }
    public class_4588 method_22913(float a0, float a1) { return this; }
    public class_4588 method_22914(float a0, float a1, float a2) { return this; }
    public class_4588 method_22915(float a0, float a1, float a2, float a3) { return this; }
    public void method_22918(Matrix4f a0, float a1, float a2, float a3) {}
    public void method_22922(int a0) {}
    public void method_39415(int a0) {}
    public class_4588 method_56824(class_4587.class_4665 a0, float a1, float a2, float a3) { return this; }
    public class_4588 method_60803(int a0) { return this; }
    public void method_60831(class_4587.class_4665 a0, float a1, float a2, float a3) {}
    public class_4588 method_70815(Matrix3x2f a0, float a1, float a2) { return this; }
}
