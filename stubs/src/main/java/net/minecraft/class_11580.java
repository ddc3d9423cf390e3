// Stand-in for the game class net.minecraft.class_11580 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11580<T> {
    public boolean method_57442() { return false; }
    public void method_62862(class_1799 a0, class_746 a1) {}
    public class_2487 method_72539() { return null; }
}
