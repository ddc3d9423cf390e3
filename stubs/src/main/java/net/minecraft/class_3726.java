// Stand-in for the game class net.minecraft.class_3726 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3726 {
    public static class_3726 method_16195(class_1297 a0) { return new class_3726(); }
    public static Object method_16194() { return null; }
}
