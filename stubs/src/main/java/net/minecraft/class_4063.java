// Stand-in for the game class net.minecraft.class_4063 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public enum class_4063 {
    // The values in the order of the settings page's clouds labels (nothing names them).
    OFF, FAST, FANCY;
}
