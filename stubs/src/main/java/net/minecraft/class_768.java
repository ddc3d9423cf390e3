// Stand-in for the game class net.minecraft.class_768 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_768 {
    public class_768() {}
    public class_768(int a0, int a1, int a2, int a3) {}
    public int method_3319() { return 0; }
    public Object method_3320() { return null; }
    public float method_3321() { return 0.0F; }
    public float method_3322() { return 0.0F; }
}
