// Stand-in for the game class net.minecraft.class_1109 (intermediary name), a sound instance at a place (or everywhere,
// for the master category's sounds): a plain stand-in written from the client's uses of it; it holds its sound event
// and category; its sound set is the one of its event's id; no game logic.
package net.minecraft;

public class class_1109 extends class_1113 {
    private final class_3414 sound;
    private final class_3419 category;
    public class_1109() { this(null, class_3419.field_15250, 1.0F, 1.0F, null, 0.0D, 0.0D, 0.0D); }
    private final double x, y, z;
    private final class_1113.class_1114 attenuation;
    public class_1109(class_3414 a0, class_3419 a1, float a2, float a3, Object a4, double a5, double a6, double a7) {
        this(a0, a1, class_1113.class_1114.field_5476, a5, a6, a7);
    }
    private class_1109(class_3414 a0, class_3419 a1, class_1113.class_1114 attenuation, double a5, double a6, double a7) {
        this.attenuation = attenuation;
        this.sound = a0;
        this.category = a1;
        this.x = a5;
        this.y = a6;
        this.z = a7;
    }
    public class_2960 method_4775() { return sound == null ? null : sound.method_14833(); }
    public double method_4784() { return x; }
    public double method_4779() { return y; }
    public double method_4778() { return z; }
    // A sound everywhere, in the master category: no attenuation.
    public static class_1109 method_4758(class_3414 a0, float a1) { return new class_1109(a0, class_3419.field_15250, class_1113.class_1114.field_5478, 0.0D, 0.0D, 0.0D); }
    public class_1113.class_1114 method_4777() { return attenuation; }
    public class_3419 method_4774() { return category; }
    public class_1146 method_4783(class_1144 soundManager) { return sound == null || sound.method_14833() == null ? null : soundManager.method_4869(sound.method_14833()); }
}
