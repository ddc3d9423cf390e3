// Stand-in for the game class net.minecraft.class_7919 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7919 {
    public static Object method_47407(class_2561 a0) { return null; }
}
