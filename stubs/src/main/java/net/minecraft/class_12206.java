// Stand-in for the game class net.minecraft.class_12206 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_12206 {
    public static final Object field_63757 = new Object(); // the respawn anchor's working (gameplay/respawn_anchor_works)
}
