// Stand-in for the game class net.minecraft.class_7591 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7591 {
    public int comp_899() { return 0; }
    public Object comp_900() { return null; }
    public String comp_902() { return null; }
}
