// Stand-in for the game class net.minecraft.class_1735 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1735 {
    public int field_7872;
    public int field_7873;
    public class_1799 method_7677() { return null; }
    public boolean method_7681() { return false; }
}
