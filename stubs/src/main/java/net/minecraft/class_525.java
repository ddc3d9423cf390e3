// Stand-in for the game class net.minecraft.class_525 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_525 extends class_442 {
    public static void method_31130(class_310 a0, Runnable a1) {}
    public class_8100 method_48657() { return null; }
}
