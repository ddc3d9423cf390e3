// Stand-in for the game class net.minecraft.class_5481 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_5481 {
    boolean accept(class_5224 a0);
}
