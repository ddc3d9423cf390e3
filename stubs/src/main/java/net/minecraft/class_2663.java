// Stand-in for the game class net.minecraft.class_2663 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2663 {
    public class_1297 method_11469(class_638 a) { return null; }
}
