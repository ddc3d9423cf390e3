// Stand-in for the game class net.minecraft.class_11719 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11719 {
    public static class class_11721 extends class_11719 {
        public class_11721() {}
        public class_11721(class_2960 a0) {}
    }
}
