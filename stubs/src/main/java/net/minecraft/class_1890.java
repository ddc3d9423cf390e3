// Stand-in for the game class net.minecraft.class_1890 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1890 {
    public static float method_60118(class_3218 a0, class_1799 a1, class_3222 a2, float a3) { return 0.0F; }
    public static void method_60619(Object a0, class_1531 a1, class_1282 a2, class_1799 a3) {}
    public static int method_8225(class_6880<class_1887> a0, class_1799 a1) { return 0; }
}
