// Stand-in for the game class net.minecraft.class_11768 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11768 {
    public class_379 method_73398() { return null; }
    public class_11767 method_73399(float a0, float a1, int a2, int a3, class_2583 a4, float a5, float a6) { return null; }
}
