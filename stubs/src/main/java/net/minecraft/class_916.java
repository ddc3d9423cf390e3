// Stand-in for the game class net.minecraft.class_916 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_916 extends class_897<class_1542, class_10039> {
}
