// Stand-in for the game class net.minecraft.class_6597 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public enum class_6597 {
    // The values in the order of the settings page's chunk update priority labels (nothing names them).
    NONE, PLAYER_AFFECTED, NEARBY;
}
