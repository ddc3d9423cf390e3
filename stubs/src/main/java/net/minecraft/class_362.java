// Stand-in for the game class net.minecraft.class_362 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_362 {
    public int field_22759;
    public class_362() {}
    public void method_25365(boolean a) {}
}
