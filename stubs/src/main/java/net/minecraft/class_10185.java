// Stand-in for the game class net.minecraft.class_10185 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

// The player's input of a tick: the movement keys held (forward, backward, left, right, jump, sneak, sprint).
public record class_10185(boolean comp_3159, boolean comp_3160, boolean comp_3161, boolean comp_3162, boolean comp_3163, boolean comp_3164, boolean comp_3165) {
}
