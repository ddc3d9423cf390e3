// Stand-in for the game class net.minecraft.class_3929 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3929 {
    public static void method_17541(class_3917 a0, class_310 a1, int a2, class_2561 a3) {}
}
