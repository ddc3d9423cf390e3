// Stand-in for the game class net.minecraft.class_8001 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_8001 {
    public static class_8000 field_41687;
}
