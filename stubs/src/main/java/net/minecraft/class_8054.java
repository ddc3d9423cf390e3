// Stand-in for the game class net.minecraft.class_8054 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_8054 {
    public class_2561 comp_1212() { return null; }
}
