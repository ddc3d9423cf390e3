// Stand-in for the game class net.minecraft.class_4775 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4775 {
    public static boolean method_26158(class_2680 a0) { return false; }
}
