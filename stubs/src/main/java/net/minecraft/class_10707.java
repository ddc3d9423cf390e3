// Stand-in for the game class net.minecraft.class_10707 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10707 {
    public Object comp_3637() { return null; }
    public int method_67197() { return 0; }
}
