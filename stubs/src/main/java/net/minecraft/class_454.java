// Stand-in for the game class net.minecraft.class_454 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_454 {
    public class_2561 method_2309() { return null; }
}
