// Stand-in for the game class net.minecraft.class_655 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_655 extends class_4003 {
}
