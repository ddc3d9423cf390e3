// Stand-in for the game class net.minecraft.class_1077 (intermediary name): a language of the game's resources, its
// region, name and whether it reads right to left (the game's record); no game logic.
package net.minecraft;

public record class_1077(String comp_1198, String comp_1199, boolean comp_1200) {
}
