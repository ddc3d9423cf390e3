// Stand-in for the game class net.minecraft.class_708 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
// An animated particle: it keeps what it is given (its lifetime in ticks, its size, its colour), which the host's state line reads.
package net.minecraft;

public class class_708 {
    public class_5819 field_3840 = new class_5819();
    public int maxAge;
    public float scale = 1.0F;
    public float red = 1.0F, green = 1.0F, blue = 1.0F;
    public class_708() {}
    public class_708(class_638 a0, double a1, double a2, double a3, class_4002 a4, float a5) {}
    public void method_3077(int a) { maxAge = a; }
    public void method_3084(float a0, float a1, float a2) { method_74305(a0, a1, a2); }
    public void method_3087(float a) { scale *= a; }
    public void method_74305(float a0, float a1, float a2) { red = a0; green = a1; blue = a2; }
}
