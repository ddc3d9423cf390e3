// Stand-in for the game class net.minecraft.class_11901 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_11901 {
    default class_11901 method_74192() { return null; }
    default double method_74200(float a0) { return 0.0D; }
    default double method_74201(float a0) { return 0.0D; }
    default double method_74202(float a0) { return 0.0D; }
    default float method_74204(float a0) { return 0.0F; }
    default float method_74206(float a0) { return 0.0F; }
}
