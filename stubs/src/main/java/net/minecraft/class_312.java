// Stand-in for the game class net.minecraft.class_312 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_312 {
    public double method_1603() { return 0.0D; }
    public double method_1604() { return 0.0D; }
    public boolean method_1608() { return false; }
    public boolean method_1609() { return false; }
    public void method_1610() {}
    public void method_1612() {}
    public boolean method_1613() { return false; }
    public boolean method_35707() { return false; }
}
