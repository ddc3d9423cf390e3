// Stand-in for the game class net.minecraft.class_11768 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11768 {
    public Object method_73398() { return null; }
}
