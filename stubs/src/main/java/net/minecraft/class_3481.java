// Stand-in for the game class net.minecraft.class_3481 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3481 {
    public static Object field_21952;
    public static Object field_22414;
}
