// Stand-in for the game class net.minecraft.class_1944 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1944 {
    public static Object field_9282;
    public static Object field_9284;
}
