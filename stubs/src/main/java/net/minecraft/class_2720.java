// Stand-in for the game class net.minecraft.class_2720 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2720 {
    public Object comp_2158() { return null; }
    public boolean comp_2161() { return false; }
}
