// Stand-in for the game class net.minecraft.class_734 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_734 extends class_708 {
}
