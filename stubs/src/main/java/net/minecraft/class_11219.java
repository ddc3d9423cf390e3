// Stand-in for the game class net.minecraft.class_11219 (intermediary name), a scissor state: a plain placeholder with only the members the client code uses; no game logic.
// It holds whether the scissor is on (method_72091) and its rectangle (x, y, width, height: method_72092 to method_72095);
// method_70814 turns it on with a rectangle, method_70813 off.
package net.minecraft;

public class class_11219 {
    private boolean enabled;
    private int x, y, width, height;
    public void method_70813() { enabled = false; }
    public void method_70814(int a0, int a1, int a2, int a3) {
        enabled = true;
        x = a0;
        y = a1;
        width = a2;
        height = a3;
    }
    public boolean method_72091() { return enabled; }
    public int method_72092() { return x; }
    public int method_72093() { return y; }
    public int method_72094() { return width; }
    public int method_72095() { return height; }
}
