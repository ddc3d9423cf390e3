// Stand-in for the game class net.minecraft.class_2338 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2338 {
    public static class_2338 field_10980;
    public class_2338() {}
    public class_2338(double a0, int a1, double a2) {}
    public static class_2338 method_49637(Object a0, Object a1, Object a2) { return null; }
    public static class_2338 method_49638(class_243 a) { return null; }
    public class_2338 method_10062() { return null; }
    public class_2338 method_10069(int a0, int a1, int a2) { return null; }
    public class_2338 method_10074() { return null; }
    public class_2338 method_10079(class_2350 a0, int a1) { return null; }
    public class_2338 method_10084() { return null; }
    public class_2338 method_10093(class_2350 a) { return null; }
    public int method_10260() { return 0; }
    public int method_10263() { return 0; }
    public int method_10264() { return 0; }
    public Object method_23854() { return null; }

    public static class class_2339 extends class_2338 {
        public class_2339() {}
        public class_2339(double a0, double a1, double a2) {}
        public void method_10102(Object a0, Object a1, Object a2) {}
        public void method_10103(int a0, int a1, int a2) {}
    }
}
