// Stand-in for the game class net.minecraft.class_10442 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10442 {
    public void method_65598(class_10444 a0, class_1799 a1, class_811 a2, class_1937 a3, class_1309 a4, int a5) {}
}
