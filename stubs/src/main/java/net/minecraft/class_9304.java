// Stand-in for the game class net.minecraft.class_9304 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9304 implements class_9302 {
    public static Object field_49385;
}
