// Stand-in for the game class net.minecraft.class_1322 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1322 {

    public static class class_1323 {
        public static class_1322.class_1323 field_6328;
    }
}
