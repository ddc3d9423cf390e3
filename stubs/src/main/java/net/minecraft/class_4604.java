// Stand-in for the game class net.minecraft.class_4604 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4604 {
    public boolean method_23093(class_238 a0) { return false; }
    public boolean method_74404(double a0, double a1, double a2) { return false; }
}
