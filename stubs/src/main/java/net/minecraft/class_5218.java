// Stand-in for the game class net.minecraft.class_5218 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5218 {
    public static Object field_24184;
    public static Object field_24188;
}
