// Stand-in for the game class net.minecraft.class_7833 (intermediary name), a rotation axis: a plain placeholder with only
// the members the client code uses; a rotation about the axis is a quaternion; no game logic.
package net.minecraft;

import org.joml.Quaternionf;

public class class_7833 {
    public static class_7833 field_40714 = new class_7833(1.0F, 0.0F, 0.0F);
    public static class_7833 field_40716 = new class_7833(0.0F, 1.0F, 0.0F);
    public static class_7833 field_40718 = new class_7833(0.0F, 0.0F, 1.0F);
    private final float x;
    private final float y;
    private final float z;
    private class_7833(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
    public Quaternionf rotation(float a0) { return new Quaternionf().rotationAxis(a0, x, y, z); }
    public Quaternionf rotationDegrees(float a0) { return rotation((float) Math.toRadians(a0)); }
}
