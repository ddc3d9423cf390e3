// Stand-in for the game class net.minecraft.class_4667 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4667 extends class_437 {
}
