// Stand-in for the game class net.minecraft.class_2736 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2736 {
    public class_8646 method_11806() { return null; }
}
