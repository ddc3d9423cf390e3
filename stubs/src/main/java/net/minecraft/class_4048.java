// Stand-in for the game class net.minecraft.class_4048 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4048 {
    public float comp_2185() { return 0.0F; }
    public float comp_2186() { return 0.0F; }
}
