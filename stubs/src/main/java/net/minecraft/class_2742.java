// Stand-in for the game class net.minecraft.class_2742 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2742 {
    public static class_2742 field_12560;
}
