// Stand-in for the game class net.minecraft.class_1291 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1291 extends class_1842 {
    public boolean method_5552(int a0, Object a1) { return false; }
    public int method_5556() { return 0; }
    public String method_5567() { return null; }
    public void method_5572(class_3218 a0, class_3222 a1, Object a2) {}
    public boolean method_5573() { return false; }
}
