// Stand-in for the game class net.minecraft.class_4050 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4050 {
    public static Object field_18076;
    public static Object field_18078;
}
