// Stand-in for the game class net.minecraft.class_339 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_339 extends class_364 implements class_4068, class_6379 {
    public boolean field_22763;
    public boolean field_22764;
    public int method_25364() { return 0; }
    public boolean method_25367() { return false; }
    public int method_25368() { return 0; }
    public class_2561 method_25369() { return null; }
    public void method_46419(int a) {}
    public int method_46426() { return 0; }
    public int method_46427() { return 0; }
}
