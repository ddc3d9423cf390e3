// Stand-in for the game class net.minecraft.class_4770 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4770 {
    public static void method_67678(class_3222 a0) {}
}
