// Stand-in for the game class net.minecraft.class_4896 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4896 {
    public static void method_32789(class_630 a0, class_630 a1, float a2) {}
}
