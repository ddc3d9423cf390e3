// Stand-in for the game class net.minecraft.class_4608 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4608 {
    public static int field_21444;
    public static int method_23210(float a0) { return 0; }
    public static int method_23212(boolean a0) { return 0; }
    // Packs the two coordinates: the first in the low 16 bits, the second in the high 16 bits.
    public static int method_23625(int a0, int a1) { return a0 | a1 << 16; }
}
