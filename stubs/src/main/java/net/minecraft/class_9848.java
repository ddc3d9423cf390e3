// Stand-in for the game class net.minecraft.class_9848 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9848 {
    public static Object method_61320(int a0) { return null; }
    // White with the alpha (0 to 1).
    public static int method_61317(float alpha) { return Math.round(alpha * 255.0F) << 24 | 0xFFFFFF; }
    public static int method_61321(int a0, float a1) { return (a0 & 0xFF000000) | (Math.min(255, (int) (((a0 >> 16) & 0xFF) * a1)) << 16) | (Math.min(255, (int) (((a0 >> 8) & 0xFF) * a1)) << 8) | Math.min(255, (int) ((a0 & 0xFF) * a1)); }
    public static Object method_61326(float a0) { return null; }
    // Two colours mixed: each channel of one times the other's, out of 255.
    public static int method_61322(int a0, int a1) {
        int mixed = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            mixed |= (((a0 >>> shift) & 0xFF) * ((a1 >>> shift) & 0xFF) / 255) << shift;
        }
        return mixed;
    }
    public static int method_61330(Object a0, Object a1) { return 0; }
    public static float method_65100(int a0) { return 0.0F; }
}
