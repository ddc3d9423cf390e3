// Stand-in for the game class net.minecraft.class_4061 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public enum class_4061 {
    // The values in the order of the settings page's attack indicator labels (nothing names them).
    OFF, CROSSHAIR, HOTBAR;
}
