// Stand-in for the game class net.minecraft.class_4608 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4608 {
    public static int field_21444;
    public static Object method_23210(float a0) { return null; }
    public static Object method_23212(boolean a0) { return null; }
    public static int method_23625(Object a0, Object a1) { return 0; }
}
