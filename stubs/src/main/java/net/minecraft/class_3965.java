// Stand-in for the game class net.minecraft.class_3965 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3965 extends class_239 {
    public class_3965() {}
    public class_3965(class_243 a0, class_2350 a1, class_2338 a2, boolean a3) {}
    public class_2338 method_10062() { return null; }
    public class_2338 method_17777() { return null; }
    public class_2350 method_17780() { return null; }
}
