// Stand-in for the game class net.minecraft.class_11910 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11910 {
    public class_11910() {}
    public class_11910(int a0, int a1) {}
    public int comp_4797() { return 0; }
    public int comp_4801() { return 0; }
}
