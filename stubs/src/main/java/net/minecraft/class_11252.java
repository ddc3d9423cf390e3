// Stand-in for the game class net.minecraft.class_11252 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11252 {
    public Object comp_4134() { return null; }
}
