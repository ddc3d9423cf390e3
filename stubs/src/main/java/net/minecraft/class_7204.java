// Stand-in for the game class net.minecraft.class_7204 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7204 {
    public class_2596 predict(int a0) { return null; }
}
