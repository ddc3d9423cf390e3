// Stand-in for the game class net.minecraft.class_3883 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_3883<T, U> {
    // The renderer's model, which its layers draw on.
    class_583<?> method_4038();
}
