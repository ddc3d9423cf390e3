// Stand-in for the game class net.minecraft.class_979 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_979 extends class_3887 {
}
