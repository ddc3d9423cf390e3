// Stand-in for the game class net.minecraft.class_1659 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public enum class_1659 {
    // field_7536 and the other two values of the settings page's chat visibility labels.
    field_7536, COMMANDS_ONLY, HIDDEN;
}
