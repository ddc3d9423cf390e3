// Stand-in for the game class net.minecraft.class_11722 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11722 implements class_7417 {
    public Object comp_4591() { return null; }
}
