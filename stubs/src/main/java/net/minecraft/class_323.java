// Stand-in for the game class net.minecraft.class_323 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_323 {
    public class_313 method_1680(long a) { return null; }
}
