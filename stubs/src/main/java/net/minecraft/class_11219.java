// Stand-in for the game class net.minecraft.class_11219 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11219 {
    public void method_70813() {}
    public void method_70814(int a0, int a1, int a2, int a3) {}
    public boolean method_72091() { return false; }
    public int method_72092() { return 0; }
    public int method_72093() { return 0; }
    public int method_72094() { return 0; }
    public int method_72095() { return 0; }
}
