// Stand-in for the game class net.minecraft.class_10124 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10124 {
    public Object comp_3086() { return null; }
    public void method_62843(Object a0, class_746 a1, class_1799 a2, int a3) {}
}
