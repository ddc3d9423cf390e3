// Stand-in for the game class net.minecraft.class_338 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.List;

public class class_338 {
    public List<class_303> field_2061;
    public List<class_303.class_7590> field_2064;
    public int field_2066;
    public boolean field_2067;
    public class_338() {}
    public class_338(class_310 a) {}
    public static int method_1806(double a) { return 0; }
    public void method_1803(String a) {}
    public void method_1808(boolean a) {}
    public int method_1810() { return 0; }
    public int method_1811() { return 0; }
    public void method_1812(class_2561 a) {}
    public int method_1813() { return 0; }
    public int method_1814() { return 0; }
    public void method_1815(class_303 a) {}
    public void method_58743(class_338.class_9477 a) {}
    public class_338.class_9477 method_58745() { return null; }
    public void method_75804(class_332 a0, class_327 a1, int a2, int a3, int a4, boolean a5, boolean a6) {}

    public static class class_9477 {
    }
}
