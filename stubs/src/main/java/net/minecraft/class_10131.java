// Stand-in for the game class net.minecraft.class_10131 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10131 {
    public class_1799 comp_3093() { return null; }
}
