// Stand-in for the game class net.minecraft.class_4068 (intermediary name), what a screen draws: draws nothing unless
// it says otherwise.
package net.minecraft;

public interface class_4068 {
    default void method_25394(class_332 context, int mouseX, int mouseY, float delta) {}
}
