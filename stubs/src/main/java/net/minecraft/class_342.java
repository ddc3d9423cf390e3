// Stand-in for the game class net.minecraft.class_342 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    public class_342() {}
    public class_342(class_327 a0, int a1, int a2, int a3, int a4, class_2561 a5) { super(a1, a2, a3, a4, a5); }
    public class_342(class_327 a0, int a1, int a2, int a3, int a4, Object a5, class_2561 a6) { super(a1, a2, a3, a4, a6); }
    public void method_1852(String a) {}
    public Object method_1859() { return null; }
    public void method_1862(boolean a) {}
    public void method_1863(Consumer<String> a) {}
    public void method_1867(String a) {}
    public void method_1880(int a) {}
    public int method_1881() { return 0; }
    public String method_1882() { return null; }
    public void method_1887(String a) {}
    public void method_1888(boolean a) {}
    public Object method_1889(int a) { return null; }
    public void method_25365(boolean a) {}
    public boolean method_25370() { return false; }
    public void method_25394(class_332 a0, int a1, int a2, float a3) {}
    public boolean method_25400(class_11905 a) { return false; }
    public boolean method_25400(char a0, int a1) { return false; }
    public boolean method_25404(class_11908 a) { return false; }
    public boolean method_25404(int a0, int a1, int a2) { return false; }
    public boolean method_25406(class_11909 a) { return false; }
    public boolean method_37303() { return false; }
    public void method_48579(Object a0, int a1, int a2, float a3) {}
}
