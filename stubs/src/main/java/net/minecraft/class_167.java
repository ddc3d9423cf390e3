// Stand-in for the game class net.minecraft.class_167 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_167 {
    public Iterable<String> method_731() { return null; }
    public Iterable<String> method_734() { return null; }
    public boolean method_740() { return false; }
}
