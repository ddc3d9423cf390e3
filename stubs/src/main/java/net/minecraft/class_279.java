// Stand-in for the game class net.minecraft.class_279 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_279 {
    public void method_1258(class_276 a0, class_9920 a1) {}
}
