// Stand-in for the game class net.minecraft.class_2378 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2378 {
    public static Object method_10230(Object a0, class_2960 a1, Object a2) { return null; }
}
