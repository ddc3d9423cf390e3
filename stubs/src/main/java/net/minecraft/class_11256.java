// Stand-in for the game class net.minecraft.class_11256 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11256 implements class_11384 {
}
