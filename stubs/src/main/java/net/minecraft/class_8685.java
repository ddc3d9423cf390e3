// Stand-in for the game class net.minecraft.class_8685 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_8685 {
    public Object comp_1626() { return null; }
    public Object comp_1627() { return null; }
    public Object comp_1628() { return null; }
    public Object comp_1629() { return null; }
}
