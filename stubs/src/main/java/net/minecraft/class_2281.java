// Stand-in for the game class net.minecraft.class_2281 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2281 {
    public static class_2350 method_9758(class_2680 a) { return null; }
}
