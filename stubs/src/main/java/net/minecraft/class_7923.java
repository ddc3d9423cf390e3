// Stand-in for the game class net.minecraft.class_7923 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7923 {
    public static Object field_41173;
    public static Object field_41174;
    public static Object field_41175;
    public static Object field_41177;
    public static Object field_41178;
    public static Object field_41179;
    public static Iterable<?> field_41181;
    public static Object field_49658;
}
