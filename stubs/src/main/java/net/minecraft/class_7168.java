// Stand-in for the game class net.minecraft.class_7168 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7168 {
    public static class class_7169 {
        public boolean method_41723() { return false; }
    }
}
