// Stand-in for the game class net.minecraft.class_8646 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public enum class_8646 {
    field_45157;

    public int method_52621() { return ordinal(); }
}
