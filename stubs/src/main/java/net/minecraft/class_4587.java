// Stand-in for the game class net.minecraft.class_4587 (intermediary name): a plain placeholder with only the members the client code uses; its pose (class_4665) holds its matrices; no game logic.
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

public class class_4587 {
    public void method_22903() {}
    public void method_22904(double a0, double a1, double a2) {}
    public void method_22905(float a0, float a1, float a2) {}
    public void method_22907(Quaternionfc a0) {}
    public void method_22909() {}
    public class_4587.class_4665 method_23760() { return null; }
    public void method_34425(Matrix4fc a0) {}
    public void method_34426() {}
    public void method_46416(float a0, float a1, float a2) {}
    public boolean method_67795() { return false; }
    // A pose: its position matrix and its normal matrix (the names the program's accessor reads), a copy of both.
    public static class class_4665 {
        private final Matrix4f pose = new Matrix4f();
        private final Matrix3f normal = new Matrix3f();
        public Matrix4f method_23761() { return pose; }
        public Matrix3f method_23762() { return normal; }
        public class_4587.class_4665 method_56822() {
            class_4665 copy = new class_4665();
            copy.pose.set(pose);
            copy.normal.set(normal);
            return copy;
        }
    }
}
