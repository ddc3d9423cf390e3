// Stand-in for the game class net.minecraft.class_4011 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4011 {
    public boolean method_18787() { return false; }
}
