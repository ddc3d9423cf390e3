// Stand-in for the game class net.minecraft.class_4604 (intermediary name), the view's frustum: made from the view's
// position and projection matrices (JOML's frustum test), placed at the camera (method_23088), it tells whether a box is
// in view; no game logic beyond that.
package net.minecraft;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;

public class class_4604 {
    private final FrustumIntersection intersection = new FrustumIntersection();
    private double x;
    private double y;
    private double z;
    public class_4604(Matrix4f positionMatrix, Matrix4f projectionMatrix) {
        intersection.set(new Matrix4f(projectionMatrix).mul(positionMatrix));
    }
    public void method_23088(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public boolean method_23093(class_238 box) {
        return intersection.testAab((float) (box.field_1323 - x), (float) (box.field_1322 - y), (float) (box.field_1321 - z),
                (float) (box.field_1320 - x), (float) (box.field_1325 - y), (float) (box.field_1324 - z));
    }
    public boolean method_74404(double a0, double a1, double a2) { return false; }
}
