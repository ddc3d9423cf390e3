// Stand-in for the game class net.minecraft.class_11684 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11684 {
    public class_11684() {}
    public class_11684(class_11661 a0, Object a1, class_4597.class_4598 a2, Object a3, Object a4, Object a5, Object a6) {}
    public void method_73002() {}
    public class_11661 method_73003() { return null; }
}
