// Stand-in for the game class net.minecraft.class_1109 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1109 {
    public class_1109() {}
    public class_1109(class_3414 a0, class_3419 a1, float a2, float a3, Object a4, Object a5, Object a6, Object a7) {}
    public static class_1109 method_4758(class_3414 a0, float a1) { return null; }
}
