// Stand-in for the game class net.minecraft.class_3218 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3218 extends class_638 {
    public Object field_13957;
    public class_3215 method_14178() { return null; }
    public Object method_17984() { return null; }
    public void method_18762(class_1297 a0) {}
    public class_3218 method_30349() { return null; }
    public class_7225.class_7874 method_30530(Object a0) { return null; }
    public class_1928 method_64395() { return null; }
    public float method_76332(class_2338 a0) { return 0.0F; }
}
