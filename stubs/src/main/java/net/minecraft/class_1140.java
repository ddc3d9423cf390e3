// Stand-in for the game class net.minecraft.class_1140 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1140 {

    public static class class_11518 {
    }
}
