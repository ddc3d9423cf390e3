// Stand-in for the game class net.minecraft.class_5224 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_5224 {
    boolean accept(int a0, class_2583 a1, int a2);
}
