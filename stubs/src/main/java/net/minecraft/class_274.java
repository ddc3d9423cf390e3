// Stand-in for the game class net.minecraft.class_274 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_274 {
    public static Object field_1468;

    public static class class_275 {
        public static Object field_1472;
    }
}
