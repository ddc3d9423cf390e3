// Stand-in for the game class net.minecraft.class_442 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_442 extends class_3928 {
    public class_442() {}
}
