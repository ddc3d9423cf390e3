// Stand-in for the game class net.minecraft.class_5365 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public enum class_5365 {
    // The values in the order of the settings page's graphics mode labels (nothing names them).
    FAST, FANCY, FABULOUS;
}
