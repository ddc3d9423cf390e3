// Stand-in for the game class net.minecraft.class_898 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_898 {
    public class_4184 field_4686;
    public double method_23168(class_1541 a) { return 0.0D; }
    public int method_23839(class_1541 a0, float a1) { return 0; }
    public Object method_24197() { return null; }
    public class_897<class_1297, ?> method_3953(class_1297 a) { return null; }
    public void method_72976(class_10017 a0, class_12075 a1, double a2, double a3, double a4, class_4587 a5, class_11661 a6) {}
}
