// Stand-in for the game class net.minecraft.class_11653 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11653 {
    public boolean method_72902() { return false; }
}
