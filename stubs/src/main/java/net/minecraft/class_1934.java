// Stand-in for the game class net.minecraft.class_1934 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public enum class_1934 {
    field_9215, field_9216, field_9219, field_9220;
    // Creative.
    public boolean method_8386() { return this == field_9220; }
}
