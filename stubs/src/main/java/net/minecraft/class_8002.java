// Stand-in for the game class net.minecraft.class_8002 (intermediary name), the tooltip's background: the GUI context's
// tooltip drawing draws it (method_47946) before the tooltip's lines; it draws nothing here; no game logic.
package net.minecraft;

public class class_8002 {
    public static void method_47946(class_332 context, int x, int y, int width, int height, class_2960 texture) {}
}
