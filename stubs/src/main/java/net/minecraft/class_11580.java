// Stand-in for the game class net.minecraft.class_11580 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11580<T> extends class_9288 {
    public class_2487 method_72539() { return null; }
}
