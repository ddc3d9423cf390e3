// Stand-in for the game class net.minecraft.class_1836 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1836 {
    // The basic and advanced tooltips.
    public static class_1836 field_41070 = new class_1836();
    public static class_1836 field_41071 = new class_1836();
}
