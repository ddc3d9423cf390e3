// Stand-in for the game class net.minecraft.class_8056 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_8056 {
    public class_5250 comp_1215() { return null; }
}
