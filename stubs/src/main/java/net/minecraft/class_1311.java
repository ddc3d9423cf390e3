// Stand-in for the game class net.minecraft.class_1311 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public enum class_1311 {
    ;
    public String method_6133() { return null; }
}
