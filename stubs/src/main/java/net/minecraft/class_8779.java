// Stand-in for the game class net.minecraft.class_8779 (intermediary name), an advancement entry (the game's record): its
// id and its advancement; no game logic.
package net.minecraft;

public record class_8779(class_2960 comp_1919, class_161 comp_1920) {
}
