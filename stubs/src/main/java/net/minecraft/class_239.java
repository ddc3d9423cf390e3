// Stand-in for the game class net.minecraft.class_239 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_239 {
    public Object method_17783() { return null; }
    public class_243 method_17784() { return null; }

    public static class class_240 {
        public static Object field_1331;
        public static Object field_1332;
        public static Object field_1333;
    }
}
