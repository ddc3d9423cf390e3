// Stand-in for the game class net.minecraft.class_1074 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1074 {
    public static String method_4662(String a0, Object[] a1) { return null; }
    public static boolean method_4663(String a) { return false; }
}
