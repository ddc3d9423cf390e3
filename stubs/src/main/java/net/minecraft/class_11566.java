// Stand-in for the game class net.minecraft.class_11566 (intermediary name), what holds an item being rendered (a living
// entity): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_11566 {
}
