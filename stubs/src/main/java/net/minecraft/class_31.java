// Stand-in for the game class net.minecraft.class_31 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_31 {
    public class_31() {}
    public class_31(class_1940 a0, class_5285 a1, Object a2, Object a3) {}
    public void method_223(boolean a) {}
}
