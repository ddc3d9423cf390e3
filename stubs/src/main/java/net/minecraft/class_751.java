// Stand-in for the game class net.minecraft.class_751 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_751 {
    public class_751() {}
    public class_751(Object a) {}
    public void method_3156(class_310 a0, float a1, float a2) {}
}
