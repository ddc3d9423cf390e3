// Stand-in for the game class net.minecraft.class_500 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_500 extends class_437 {
    public class_500() {}
    public class_500(Object a) {}
    public class_641 method_2529() { return null; }
    public void method_2548(class_642 a) {}
}
