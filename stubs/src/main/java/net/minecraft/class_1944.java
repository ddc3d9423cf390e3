// Stand-in for the game class net.minecraft.class_1944 (intermediary name), a kind of light: the sky's or the blocks';
// no game logic.
package net.minecraft;

public enum class_1944 {
    field_9284,
    field_9282
}
