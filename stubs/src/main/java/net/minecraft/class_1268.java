// Stand-in for the game class net.minecraft.class_1268 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public enum class_1268 {
    field_5808, field_5810;
}
