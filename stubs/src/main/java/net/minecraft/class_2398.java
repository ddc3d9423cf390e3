// Stand-in for the game class net.minecraft.class_2398 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2398 extends class_2394 {
    public static class_2394 field_11205;
    public static class_2394 field_11221;
    public static class_2398 field_11241;
}
