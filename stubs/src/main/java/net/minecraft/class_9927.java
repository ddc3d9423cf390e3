// Stand-in for the game class net.minecraft.class_9927 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public enum class_9927 {
    // field_52743 and the settings page's second background limiter value.
    field_52743, AFK;
}
