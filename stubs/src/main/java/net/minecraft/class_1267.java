// Stand-in for the game class net.minecraft.class_1267 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public enum class_1267 {
    field_5801, field_5802, field_5805, field_5807;
}
