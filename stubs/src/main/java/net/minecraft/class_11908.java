// Stand-in for the game class net.minecraft.class_11908 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11908 {
    public class_11908() {}
    public class_11908(int a0, int a1, int a2) {}
    public int comp_4795() { return 0; }
    public int comp_4796() { return 0; }
    public int comp_4797() { return 0; }
}
