// Stand-in for the game class net.minecraft.class_9916 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9916 {
    public void method_61929(Runnable a0) {}
    public Object method_61933(Object a0) { return null; }
}
