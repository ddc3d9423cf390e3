// Stand-in for the game class net.minecraft.class_1887 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1887 {
    public static class_2561 method_8179(class_6880<class_1887> a0, int a1) { return null; }
    public int method_8183() { return 0; }
}
