// Stand-in for the game class net.minecraft.class_4325 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4325 extends class_437 {
    public class_4325() {}
    public class_4325(class_442 a0) {}
    public static void method_20853(class_4877 a0, class_4325 a1) {}
}
