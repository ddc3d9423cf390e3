// Stand-in for the game class net.minecraft.class_644 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_644 {
    public class_644() {}
    public void method_3000() {}
    public void method_3003(class_642 a0, Runnable a1, Runnable a2, Object a3) {}
    public void method_3004() {}
}
