// Stand-in for the game class net.minecraft.class_370 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_370 extends class_368 {
    public static Object method_1990(class_374 a0, Object a1, class_2561 a2, class_2561 a3) { return null; }
    public Object method_1989() { return null; }

    public static class class_9037 {
        public static Object field_47588;
        public static Object field_47589;
    }
}
