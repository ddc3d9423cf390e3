// Stand-in for the game interface net.minecraft.class_9014 (intermediary name; a score entry's access): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_9014 {
    default void method_55410(int a0) {}
}
