// Stand-in for the game class net.minecraft.class_7595 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7595 {
    public static class_7595 field_39780 = new class_7595();
    public static Object field_39781;
    public static Object field_39782;
}
