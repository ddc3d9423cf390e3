// Stand-in for the game class net.minecraft.class_12249 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_12249 {
    public static class_1921 method_75994(class_2960 a0) { return null; }
    public static class_1921 method_76015() { return null; }
}
