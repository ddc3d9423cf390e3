// Stand-in for the game class net.minecraft.class_4587 (intermediary name): a plain placeholder with only the members the client code uses: a stack of poses (class_4665: its matrices), which its pushes, pops, translations, rotations and scales act on; no game logic.
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

public class class_4587 {
    // Its poses, the last the current one; a push copies it, a pop drops it (the first stays).
    private final java.util.ArrayDeque<class_4665> poses = new java.util.ArrayDeque<>(java.util.List.of(new class_4665()));
    public void method_22903() { poses.addLast(poses.getLast().method_56822()); }
    public void method_22904(double a0, double a1, double a2) { method_46416((float) a0, (float) a1, (float) a2); }
    public void method_22905(float a0, float a1, float a2) {
        poses.getLast().pose.scale(a0, a1, a2);
        if (a0 != 0 && a1 != 0 && a2 != 0) {
            poses.getLast().normal.scale(1 / a0, 1 / a1, 1 / a2);
        }
    }
    public void method_22907(Quaternionfc a0) { poses.getLast().pose.rotate(a0); poses.getLast().normal.rotate(a0); }
    public void method_22909() { if (poses.size() > 1) poses.removeLast(); }
    public class_4587.class_4665 method_23760() { return poses.getLast(); }
    public void method_34425(Matrix4fc a0) { poses.getLast().pose.mul(a0); }
    public void method_34426() { poses.getLast().pose.identity(); poses.getLast().normal.identity(); }
    public void method_46416(float a0, float a1, float a2) { poses.getLast().pose.translate(a0, a1, a2); }
    public boolean method_67795() { return poses.size() == 1; }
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
