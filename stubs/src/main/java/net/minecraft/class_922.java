// Stand-in for the game class net.minecraft.class_922 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_922<T, U, V> extends class_897<class_1309, class_10042> implements class_3883<U, V> {
    public class_922() {}
    public class_922(class_5617.class_5618 a0, class_591 a1, float a2) {}
    public void method_4046(Object a) {}
    protected float method_55831(class_10017 a) { return 0.0F; }
    public float method_55832(class_10042 a) { return 0.0F; }
}
