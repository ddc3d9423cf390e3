// Stand-in for the game class net.minecraft.class_128 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_128 {
    public Throwable method_564() { return null; }
    public String method_60920(Object a) { return null; }
}
