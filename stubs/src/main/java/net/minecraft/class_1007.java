// Stand-in for the game class net.minecraft.class_1007 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_10055, class_591> {
    public static boolean method_74936(Object a) { return false; }
}
