// Stand-in for the game class net.minecraft.class_9909 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9909 {
    public class_9916 method_61911(String a0) { return null; }
}
