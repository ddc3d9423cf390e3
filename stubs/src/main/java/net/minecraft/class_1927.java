// Stand-in for the game class net.minecraft.class_1927 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1927 {

    public static class class_4179 {
        public static class_1927.class_4179 field_40878;
    }
}
