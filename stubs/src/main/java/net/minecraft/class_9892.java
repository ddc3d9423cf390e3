// Stand-in for the game class net.minecraft.class_9892 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9892 {
    public class_9892() {}
    public class_9892(class_3218 a0, class_1297 a1, class_1282 a2, class_5362 a3, class_243 a4, float a5, boolean a6, class_1927.class_4179 a7) {}
    public static float method_61731(class_243 a0, class_746 a1) { return 0.0F; }
    public void method_61737() {}
}
