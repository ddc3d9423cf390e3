// Stand-in for the game class net.minecraft.class_5819 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5819 {
    public static Object method_43049(long a0) { return null; }
    // Random.create(): a generator seeded anew that draws as the game's (its checked random is java.util.Random's generator);
    // one made plain draws 0.
    public static class_5819 method_43047() {
        java.util.Random random = new java.util.Random();
        return new class_5819() {
            public float method_43057() { return random.nextFloat(); }
            public int method_43048(int bound) { return random.nextInt(bound); }
        };
    }
    public void method_43052(int a0) {}
    public float method_43057() { return 0.0F; }
    public int method_43048(int a0) { return 0; }
    // A triangular spread about the mode, as the game's: the difference of two draws, times the deviation.
    public double method_43385(double a0, double a1) { return a0 + a1 * (method_43057() - method_43057()); }
}
