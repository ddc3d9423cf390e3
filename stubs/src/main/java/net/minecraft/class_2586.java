// Stand-in for the game class net.minecraft.class_2586 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2586 {
    public class_2338 method_11016() { return null; }
}
