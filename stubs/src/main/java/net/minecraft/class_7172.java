// Stand-in for the game class net.minecraft.class_7172 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7172<T> {
    public void method_41748(T a0) {}
    public T method_41753() { return null; }
    public static class_7172<Boolean> method_42402(String a0, boolean a1) { return null; }
}
