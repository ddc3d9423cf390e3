// Stand-in for the game class net.minecraft.class_8021 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_8021 {
    default int method_25364() { return 0; }
    default int method_25368() { return 0; }
    default int method_46426() { return 0; }
    default int method_46427() { return 0; }
}
