// Stand-in for the game class net.minecraft.class_5684 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_5684 {
    default int method_32661(class_327 a0) { return 0; }
    static class_5684 method_32662(class_5481 a0) { return new class_5683(a0); }
    static class_5684 method_32663(class_5632 a0) { return new class_5684() {}; }
    default int method_32664(class_327 a0) { return 0; }
    default void method_32666(class_327 a0, int a1, int a2, int a3, int a4, class_332 a5) {}
}
