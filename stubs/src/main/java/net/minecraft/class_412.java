// Stand-in for the game class net.minecraft.class_412 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_412 extends class_437 {
    public static void method_36877(class_437 a0, class_310 a1, class_639 a2, class_642 a3, boolean a4, Object a5) {}
}
