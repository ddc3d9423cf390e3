// Stand-in for the game class net.minecraft.class_9015 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9015 {
    public static class_9015 method_55422(String a0) { return null; }
}
