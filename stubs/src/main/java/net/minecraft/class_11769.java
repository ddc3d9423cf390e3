// Stand-in for the game class net.minecraft.class_11769 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11769 {
    public class_11767 method_73406(float a0, float a1, float a2, float a3, float a4, int a5, int a6, float a7) { return null; }
}
