// Stand-in for the game class net.minecraft.class_1077 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1077 {
    public String comp_1198() { return null; }
    public String comp_1199() { return null; }
}
