// Stand-in for the game class net.minecraft.class_7924 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7924 {
    public static Object field_41224;
    public static Object field_41236;
    public static Object field_41241;
    public static Object field_42534;
}
