// Stand-in for the game class net.minecraft.class_11633 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11633 {
    public boolean method_72772(class_2960 a0) { return false; }
}
