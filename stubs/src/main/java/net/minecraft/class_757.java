// Stand-in for the game class net.minecraft.class_757 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_757 {
    public class_4599 field_20948;
    public Object field_60105;
    public class_4184 method_19418() { return null; }
    public class_765 method_22974() { return null; }
    public void method_3167(Object a) {}
    public void method_3169(int a0, int a1) {}
    public class_1044 method_62906() { return null; }
    public class_308 method_71114() { return null; }
    public class_11684 method_72911() { return null; }
}
