// Stand-in for the game class net.minecraft.class_3532 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3532 {
    public static double method_15350(double a0, int a1, int a2) { return 0.0D; }
    public static float method_15355(float a0) { return 0.0F; }
    public static int method_15357(double a0) { return (int) Math.floor(a0); }
    public static float method_15362(float a0) { return 0.0F; }
    public static float method_15363(float a0, float a1, float a2) { return 0.0F; }
    public static float method_15374(float a0) { return 0.0F; }
    public static int method_15375(float a0) { return (int) Math.floor(a0); }
    public static int method_15384(double a0) { return 0; }
    // The angle in degrees wrapped to -180..180.
    public static float method_15393(float a0) { float f = a0 % 360.0F; return f >= 180.0F ? f - 360.0F : f < -180.0F ? f + 360.0F : f; }
    public static float method_16439(float a0, float a1, float a2) { return a1 + a0 * (a2 - a1); }
    public static float method_17821(float a0, float a1, float a2) { return 0.0F; }
    public static Object method_32750(Object a0, float a1, float a2) { return null; }
    public static float method_61345(float a0, float a1, float a2) { return 0.0F; }
}
