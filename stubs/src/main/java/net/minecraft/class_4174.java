// Stand-in for the game class net.minecraft.class_4174 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4174 {
    public int comp_2491() { return 0; }
    public int comp_2492() { return 0; }
}
