// Stand-in for the game class net.minecraft.class_1429 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1429 {
    public class_1429() {}
    public class_1429(Object a0, class_1937 a1) {}
    public float method_45325(Object a) { return 0.0F; }
    public float method_6063() { return 0.0F; }
}
