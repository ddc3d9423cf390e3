// Stand-in for the game class net.minecraft.class_4071 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4071 {
    // Its render over the screen.
    public void method_25394(class_332 a0, int a1, int a2, float a3) {}
}
