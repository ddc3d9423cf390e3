// Stand-in for the game class net.minecraft.class_11241 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11241 {
    public int comp_4063() { return 0; }
    public int comp_4064() { return 0; }
    public int comp_4065() { return 0; }
    public int comp_4066() { return 0; }
}
