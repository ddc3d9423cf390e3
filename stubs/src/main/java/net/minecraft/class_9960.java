// Stand-in for the game class net.minecraft.class_9960 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9960 {
    public static Object field_53902;
    public Object field_53091;
}
