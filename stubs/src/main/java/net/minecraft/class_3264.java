// Stand-in for the game class net.minecraft.class_3264 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3264 {
    public static class_3264 field_14188 = new class_3264();
}
