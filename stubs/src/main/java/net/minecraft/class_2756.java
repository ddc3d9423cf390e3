// Stand-in for the game class net.minecraft.class_2756 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2756 {
    public static class_2756 field_12607;
}
