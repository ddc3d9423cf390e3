// Stand-in for the game class net.minecraft.class_1676 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1676 extends class_1297 {
    public void method_24919(class_3222 a0, Object a1, Object a2, float a3, float a4, float a5) {}
    public void method_7485(float a0, float a1, float a2, float a3, float a4) {}
}
