// Stand-in for the game class net.minecraft.class_5575 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5575<T, U> {
    public U method_31796(T a0) { return null; }
}
