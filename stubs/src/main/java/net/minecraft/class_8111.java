// Stand-in for the game class net.minecraft.class_8111 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_8111 {
    public static class_5321 field_42335;
    public static class_5321 field_42337;
    public static class_5321 field_42338;
}
