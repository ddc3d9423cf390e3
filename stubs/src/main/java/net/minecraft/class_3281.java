// Stand-in for the game class net.minecraft.class_3281 (intermediary name), a pack's compatibility: a plain placeholder with only the members the
// client code uses; no game logic.
package net.minecraft;

public class class_3281 {
    // Compatible (the stand-in's packs all are).
    public static final class_3281 field_14224 = new class_3281();
    public boolean method_14437() { return this == field_14224; }
}
