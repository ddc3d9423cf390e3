// Stand-in for the game class net.minecraft.class_359 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_359 {

    public static class class_360 {
        public class_2561 method_1960() { return null; }
        public boolean method_60574() { return false; }
    }
}
