// Stand-in for the game class net.minecraft.class_1671 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1671 extends class_1297 {
    public int field_7612;
    public int field_7613;
    public class_1671() {}
    public class_1671(class_638 a0, class_1799 a1, class_746 a2) {}
    public void method_5711(byte a) {}
}
