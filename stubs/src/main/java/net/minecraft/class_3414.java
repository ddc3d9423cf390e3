// Stand-in for the game class net.minecraft.class_3414 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3414 {
}
