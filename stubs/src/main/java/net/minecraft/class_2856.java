// Stand-in for the game class net.minecraft.class_2856 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2856 extends class_2596 {
    public class_2856() {}
    public class_2856(Object a0, Object a1) {}

    public static class class_2857 {
        public static Object field_13018;
    }
}
