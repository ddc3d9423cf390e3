// Stand-in for the game class net.minecraft.class_1667 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1667 extends class_1297 {
    public int field_7574;
    public class_1667() {}
    public class_1667(class_1937 a0, class_1309 a1, class_1799 a2, class_1799 a3) {}
    protected void method_24920(class_3965 a) {}
    public Object method_24921() { return null; }
    protected boolean method_26958(class_1297 a) { return false; }
    public void method_5773() {}
    public void method_61546(class_3218 a0, class_1799 a1) {}
    public void method_7439(boolean a) {}
    public boolean method_7443() { return false; }
    public byte method_7447() { return 0; }
    protected void method_7454(class_3966 a) {}
}
