// Stand-in for the game class net.minecraft.class_4185 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4185 extends class_339 implements class_4068 {
    public void method_25355(class_5250 a0) {}
    public void method_25358(int a0) {}
    public void method_25394(class_332 a0, int a1, int a2, float a3) {}
    public void method_25402(class_11909 a0, boolean a1) {}
    public boolean method_25405(double a0, double a1) { return false; }
    public void method_25406(class_11909 a0) {}
    public void method_46421(int a0) {}
    public static class_4185.class_7840 method_46430(class_2561 a0, class_4185.class_4241 a1) { return new class_4185.class_7840(a0, a1); }
    public void method_47400(Object a0) {}
    public void method_53533(int a0) {}
    public interface class_4241 {
        void onPress(class_4185 a0);
    }
    public static class class_7840 {
        public class_7840() {}
        public class_7840(class_2561 a0, class_4185.class_4241 a1) {}
        public class_4185 method_46431() { return null; }
        public class_4185.class_7840 method_46434(int a0, int a1, int a2, int a3) { return null; }
    }
}
