// Stand-in for the game class net.minecraft.class_289 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_289 {
    public static Object method_1348() { return null; }
}
