// Stand-in for the game class net.minecraft.class_11603 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11603 {
    public class_11768 method_72736(int a0) { return null; }
}
