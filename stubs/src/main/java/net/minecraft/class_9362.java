// Stand-in for the game class net.minecraft.class_9362 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9362 {
    public static boolean method_58659(class_3222 a0) { return false; }
}
