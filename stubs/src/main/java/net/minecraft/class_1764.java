// Stand-in for the game class net.minecraft.class_1764 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1764 extends class_1792 {
    public class_1764(class_1792.class_1793 a) { super(a); }
    public static float method_7775(Object a0, class_746 a1) { return 0.0F; }
    public static boolean method_7781(class_1799 a) { return false; }
}
