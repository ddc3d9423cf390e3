// Stand-in for the game class net.minecraft.class_12137 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_12137 {
    public Object method_75286() { return null; }
    public Object method_75287() { return null; }
}
