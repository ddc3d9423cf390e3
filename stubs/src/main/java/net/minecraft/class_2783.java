// Stand-in for the game class net.minecraft.class_2783 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2783 {
    public int method_11945() { return 0; }
    public class_6880<class_1291> method_11946() { return null; }
}
