// Stand-in for the game class net.minecraft.class_1767 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public enum class_1767 {
    field_7942, field_7944, field_7945, field_7946, field_7947, field_7951, field_7952, field_7954, field_7955, field_7957, field_7958, field_7961, field_7963, field_7964, field_7966, field_7967;
    public int method_7790() { return 0; }
}
