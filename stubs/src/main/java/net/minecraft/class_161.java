// Stand-in for the game class net.minecraft.class_161 (intermediary name), an advancement (the game's record): a plain
// stand-in holding its parent's id and its display, the components the client reads (comp_1912, comp_1913); no game logic.
package net.minecraft;

import java.util.Optional;

public record class_161(Optional<class_2960> comp_1912, Optional<class_185> comp_1913) {
}
