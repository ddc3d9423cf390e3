// Stand-in for the game class net.minecraft.class_270 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_270 {
    public class_124 method_1202() { return null; }
}
