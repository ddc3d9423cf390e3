// Stand-in for the game class net.minecraft.class_1928 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1928 {
    public class_1928() {}
    public class_1928(Object a) {}
    public void method_76186(class_12279<Object> a0, Object a1, Object a2) {}
}
