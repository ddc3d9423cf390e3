// Stand-in for the game class net.minecraft.class_11566 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11566 extends class_1309 {
}
