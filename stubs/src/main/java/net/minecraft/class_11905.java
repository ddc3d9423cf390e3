// Stand-in for the game class net.minecraft.class_11905 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11905 {
    public class_11905() {}
    public class_11905(char a0, int a1) {}
    public int comp_4793() { return 0; }
    public int comp_4794() { return 0; }
}
