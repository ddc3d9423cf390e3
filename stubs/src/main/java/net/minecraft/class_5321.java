// Stand-in for the game class net.minecraft.class_5321 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5321<T> {
    public class_2960 method_29177() { return null; }
}
