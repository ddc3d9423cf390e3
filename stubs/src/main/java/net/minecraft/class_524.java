// Stand-in for the game class net.minecraft.class_524 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_524 extends class_437 {
    public static boolean method_2701(class_32.class_5143 a) { return false; }
}
