// Stand-in for the game class net.minecraft.class_11689 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
// Its storage (class_12050) keeps the name tags submitted in a frame, each as the pose it is to be drawn in.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public class class_11689 {
    public static class class_12050 {
        public final java.util.List<Matrix4f> poses = new java.util.ArrayList<>();
        // Adds a name tag: the pose above its attachment point, turned to the camera and scaled to text size.
        public void method_74829(class_4587 matrices, class_243 attachment, int yOffset, class_2561 name, boolean seeThrough, int light, double distance, class_12075 camera) {
            if (attachment == null) {
                return;
            }
            matrices.method_22903();
            matrices.method_22904(attachment.field_1352, attachment.field_1351 + 0.5, attachment.field_1350);
            matrices.method_22905(0.025F, -0.025F, 0.025F);
            Matrix4f pose = new Matrix4f((Matrix4fc) matrices.method_23760().method_23761());
            poses.add(pose);
            matrices.method_22909();
        }
    }
}
