// Stand-in for the game class net.minecraft.class_425 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_425 extends class_4071 {
    public void method_25394(class_332 a0, int a1, int a2, float a3) {}
}
