// Stand-in for the game class net.minecraft.class_4608 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4608 {
    // The overlay texture's coordinates: no flash, not hurt.
    public static int field_21444 = method_23625(0, 10);
    // The column of a white flash's progress (0 to 1), and the row of a hurt (red) or unhurt overlay.
    public static int method_23210(float a0) { return (int) (a0 * 15.0F); }
    public static int method_23212(boolean a0) { return a0 ? 3 : 10; }
    // Packs the two coordinates: the first in the low 16 bits, the second in the high 16 bits.
    public static int method_23625(int a0, int a1) { return a0 | a1 << 16; }
}
