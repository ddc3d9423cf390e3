// Stand-in for the game class net.minecraft.class_1723 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1723 {
    public static boolean method_36211(int a) { return false; }
}
