// Stand-in for the game class net.minecraft.class_708 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_708 {
    public class_5819 field_3840;
    public class_708() {}
    public class_708(class_638 a0, double a1, double a2, double a3, class_4002 a4, float a5) {}
    public void method_3077(int a) {}
    public void method_3084(float a0, float a1, float a2) {}
    public void method_3087(float a) {}
    public void method_74305(float a0, float a1, float a2) {}
}
