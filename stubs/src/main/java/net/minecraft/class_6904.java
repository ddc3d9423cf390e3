// Stand-in for the game class net.minecraft.class_6904 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_6904 {
    public class_6904() {}
    public class_6904(class_6860 a0, class_5350 a1, class_7780 a2, class_31 a3) {}
    public void close() {}
}
