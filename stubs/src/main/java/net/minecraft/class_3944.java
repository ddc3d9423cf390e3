// Stand-in for the game class net.minecraft.class_3944 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3944 {
    public int method_17592() { return 0; }
    public Object method_17593() { return null; }
    public Object method_17594() { return null; }
}
