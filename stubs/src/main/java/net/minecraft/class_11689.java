// Stand-in for the game class net.minecraft.class_11689 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11689 {
    public static class class_12050 {
    }
}
