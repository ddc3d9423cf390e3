// Stand-in for the game class net.minecraft.class_1839 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public enum class_1839 {
    field_8946, field_8947, field_8949, field_8952, field_8953, field_8950; // field_8950: eating
}
