// Stand-in for the game class net.minecraft.class_9323 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9323 {
    public boolean method_57832(Object a0) { return false; }
    public <T> T method_58694(class_9331<T> a0) { return null; }
}
