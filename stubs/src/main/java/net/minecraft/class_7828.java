// Stand-in for the game class net.minecraft.class_7828 (intermediary name), the server's player list removal: a plain
// stand-in written from the client's uses of it; the players' ids it removes.
package net.minecraft;

import java.util.List;
import java.util.UUID;

public record class_7828(List<UUID> comp_1105) {
}
