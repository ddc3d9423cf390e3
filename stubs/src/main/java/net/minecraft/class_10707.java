// Stand-in for the game class net.minecraft.class_10707 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10707 {
    public java.util.Optional<class_6862<?>> comp_3637() { return java.util.Optional.empty(); }
    public int method_67197() { return 0; }
    public float method_67202(class_1282 a0, float a1, double a2) { return 0.0F; }
}
