// Stand-in for the game class net.minecraft.class_10192 (intermediary name), an item's equippable component: a plain
// stand-in written from the client's uses of it; it holds the slot it is worn in and its equipment asset's key; no game logic.
package net.minecraft;

import java.util.Optional;

public record class_10192(class_1304 comp_3174, Optional<class_5321<class_10394>> comp_3176) {
}
