// Stand-in for the game class net.minecraft.class_11384 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_11384 {
    default class_8030 comp_4274() { return null; }
}
