// Stand-in for the game class net.minecraft.class_641 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_641 {
    public class_641() {}
    public class_641(class_310 a) {}
    public void method_2981() {}
    public class_642 method_2982(int a) { return null; }
    public void method_2983(class_642 a) {}
    public int method_2984() { return 0; }
    public void method_2987() {}
    public void method_2988(class_642 a0, boolean a1) {}
}
