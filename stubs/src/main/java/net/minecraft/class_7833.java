// Stand-in for the game class net.minecraft.class_7833 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import org.joml.Quaternionf;

public class class_7833 {
    public static class_7833 field_40714 = new class_7833();
    public static class_7833 field_40716 = new class_7833();
    public static class_7833 field_40718 = new class_7833();
    public Quaternionf rotation(float a0) { return null; }
    public Quaternionf rotationDegrees(float a0) { return rotation((float) Math.toRadians(a0)); }
}
