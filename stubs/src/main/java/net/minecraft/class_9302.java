// Stand-in for the game class net.minecraft.class_9302 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_9302 {
    Object field_49829 = null;
    default Object comp_2419() { return null; }
    default String comp_2420() { return null; }
    default Object method_57405() { return null; }
    default Object method_57539() { return null; }
    default void method_8064() {}
}
