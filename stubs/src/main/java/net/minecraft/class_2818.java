// Stand-in for the game class net.minecraft.class_2818 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2818 {
    // The height of a column (of any heightmap): the world's ground is flat, its top at y 64.
    public int method_12005(Object a0, int a1, int a2) { return 64; }
    public long method_12033() { return 0L; }
    public boolean method_12223() { return false; }
    public boolean method_39297() { return false; }
}
