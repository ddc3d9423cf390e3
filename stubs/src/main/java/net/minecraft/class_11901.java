// Stand-in for the game class net.minecraft.class_11901 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_11901 {
    // Its state (class_11902), which the client's player holds.
    class_11902 method_74192();
}
