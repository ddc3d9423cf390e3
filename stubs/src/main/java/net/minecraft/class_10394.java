// Stand-in for the game class net.minecraft.class_10394 (intermediary name), an equipment asset: a plain placeholder, named
// only as the type its keys (class_10191) name; no game logic.
package net.minecraft;

public interface class_10394 {
}
