// Stand-in for the game class net.minecraft.class_1814 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public enum class_1814 {
    ;
    public class_124 method_58413() { return null; }
}
