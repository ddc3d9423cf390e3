// Stand-in for the game class net.minecraft.class_7833 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7833 {
    public static Object field_40714;
    public static Object field_40716;
    public static Object field_40718;
}
