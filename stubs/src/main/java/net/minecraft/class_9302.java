// Stand-in for the game class net.minecraft.class_9302 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9302 {
    public static Object field_49829;
    public Object comp_2419() { return null; }
    public String comp_2420() { return null; }
}
