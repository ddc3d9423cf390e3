// Stand-in for the game class net.minecraft.class_1814 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public enum class_1814 {
    field_8903, field_8904, field_8906, field_8907;
    public class_124 method_58413() { return null; }
}
