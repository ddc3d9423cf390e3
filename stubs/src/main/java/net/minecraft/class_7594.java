// Stand-in for the game class net.minecraft.class_7594 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7594 {
    public Object method_44944() { return null; }
}
