// Stand-in for the game class net.minecraft.class_3881 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_3881 {
    default void method_2803(Object a0, class_1306 a1, class_4587 a2) {}
}
