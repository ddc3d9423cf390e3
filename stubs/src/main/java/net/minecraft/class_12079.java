// Stand-in for the game class net.minecraft.class_12079 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_12079 {
    public static class class_12080 {
        public class_12080() {}
        public class_12080(class_2960 a0, String a1) {}
    }
}
