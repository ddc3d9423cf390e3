// Stand-in for the game class net.minecraft.class_3419 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public enum class_3419 {
    field_15245, field_15246, field_15247, field_15248, field_15251, field_15252, field_15253, field_15254, field_15256;
    public String method_14840() { return null; }
}
