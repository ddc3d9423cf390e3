// Stand-in for the game class net.minecraft.class_4050 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public enum class_4050 {
    field_18076,
    field_18078;
}
