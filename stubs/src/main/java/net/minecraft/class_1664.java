// Stand-in for the game class net.minecraft.class_1664 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public enum class_1664 {
    ;
    public class_2561 method_7428() { return null; }
}
