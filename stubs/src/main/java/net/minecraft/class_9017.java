// Stand-in for the game class net.minecraft.class_9017 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9017 {
    public int field_22758;
    public int field_22759;
    public class_9017() {}
    public class_9017(int a0, int a1, int a2, int a3, class_2561 a4) {}
}
