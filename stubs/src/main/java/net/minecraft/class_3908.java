// Stand-in for the game class net.minecraft.class_3908 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_3908 {
}
