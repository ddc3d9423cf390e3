// Stand-in for the game class net.minecraft.class_9282 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9282 extends class_9288 {
    public int comp_2384() { return 0; }
}
