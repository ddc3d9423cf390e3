// Stand-in for the game class net.minecraft.class_364 (intermediary name), an element of a screen that takes the
// user's input: by default it takes no click.
package net.minecraft;

public class class_364 {
    public boolean method_25402(class_11909 click, boolean doubled) { return false; }
    public boolean method_25406(class_11909 click) { return false; }
    public boolean method_25405(double x, double y) { return false; }
}
