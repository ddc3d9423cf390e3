// Stand-in for the game class net.minecraft.class_8921 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_8921 {
    public Object method_54749() { return null; }
    public boolean method_54752() { return false; }
    public boolean method_54754() { return false; }
}
