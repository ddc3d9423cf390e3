// Stand-in for the game class net.minecraft.class_1684 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1684 extends class_1676 {
    public class_1684() {}
    public class_1684(class_1937 a0, class_1309 a1, class_1799 a2) {}
    public void method_31472() {}
    public void method_5773() {}
    protected void method_7488(class_239 a) {}
}
