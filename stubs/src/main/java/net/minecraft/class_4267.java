// Stand-in for the game class net.minecraft.class_4267 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4267 extends class_4280<class_4267.class_504> {
    public class_500 field_19108;
    public Object field_19110;
    public static class class_4268 {
    }
    public static class class_4269 {
        public class_4267.HolderOf_method_4812 field_19114;
        public void method_25343(class_332 a0, int a1, int a2, boolean a3, float a4) {}
    }
    public class class_4270 extends class_4267.class_504 {
        public class_4280 field_22752;
        public class_4270() {}
        public class_4270(Object a0, class_642 a1) {}
        public class_642 method_20133() { return null; }
        public boolean method_25405(double a0, double a1) { return false; }
        public void method_25343(class_332 a0, int a1, int a2, boolean a3, float a4) {}
        public void method_73381(int a0) {}
        public void method_73383(int a0) {}
    }
    public static class class_504 {
        public int method_25364() { return 0; }
        public int method_25368() { return 0; }
        public boolean method_25406(class_11909 a0) { return false; }
        public boolean method_25406(double a0, double a1, int a2) { return false; }
        public void method_46419(int a0) {}
        public void method_46421(int a0) {}
        public int method_46426() { return 0; }
        public int method_46427() { return 0; }
    }
    // The type the client code reaches only through field_19114, never by name: a stand-in with what it calls.
    public static class HolderOf_method_4812 {
        public String method_4812() { return null; }
        public String method_4813() { return null; }
    }
}
