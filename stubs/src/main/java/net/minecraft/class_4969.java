// Stand-in for the game class net.minecraft.class_4969 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4969 extends class_2248 {
    public static class_2758 field_23153;
}
