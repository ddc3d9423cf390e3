// Stand-in for the game class net.minecraft.class_4066 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public enum class_4066 {
    // The values in the order of the settings page's particles labels (nothing names them).
    ALL, DECREASED, MINIMAL;
}
