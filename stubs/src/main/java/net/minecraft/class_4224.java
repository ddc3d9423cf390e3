// Stand-in for the game class net.minecraft.class_4224 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4224 {
    // The sound source's name in the sound device (none is opened here).
    private int field_18893;
}
