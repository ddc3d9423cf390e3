// Stand-in for the game class net.minecraft.class_918 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_918 {
    public static class_2960 field_43087;
}
