// Stand-in for the game class net.minecraft.class_1920 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1920 extends class_1922 {
}
