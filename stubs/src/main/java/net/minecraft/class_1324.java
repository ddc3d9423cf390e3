// Stand-in for the game class net.minecraft.class_1324 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1324 {
    public void method_55696(Object a) {}
    public void method_6200(Object a) {}
}
