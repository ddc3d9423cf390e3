// Stand-in for the game class net.minecraft.class_12239 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_12239 {
    public static class_12239 method_75867(boolean a0) { return null; }
}
