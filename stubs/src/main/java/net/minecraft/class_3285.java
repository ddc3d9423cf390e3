// Stand-in for the game class net.minecraft.class_3285 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.function.Consumer;

public interface class_3285 {
    default void method_14453(Consumer<class_3288> a0) {}
}
