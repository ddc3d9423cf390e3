// Stand-in for the game class net.minecraft.class_10191 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10191 {
    public static Object field_54134;
    public static Object field_54137;
    public static Object field_54138;
    public static Object field_54140;
}
