// Stand-in for the game class net.minecraft.class_5819 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5819 {
    public static Object method_43049(long a0) { return null; }
    public void method_43052(int a0) {}
    public float method_43057() { return 0.0F; }
    public int method_43048(int a0) { return 0; }
    // A triangular spread about the mode, as the game's: the difference of two draws, times the deviation.
    public double method_43385(double a0, double a1) { return a0 + a1 * (method_43057() - method_43057()); }
}
