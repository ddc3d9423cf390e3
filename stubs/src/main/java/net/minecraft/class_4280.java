// Stand-in for the game class net.minecraft.class_4280 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.List;

public class class_4280<T> {
    public int field_22758;
    public int field_22759;
    public class_310 field_22740;
    public boolean field_22744;
    public int field_62109;
    public class_4280() {}
    public class_4280(class_310 a0, int a1, int a2, int a3, int a4) {}
    public T method_25308(double a0, double a1) { return null; }
    public void method_25311(class_332 a0, int a1, int a2, float a3) {}
    public void method_25313(class_350.class_351 a0) {}
    public Object method_25321(Object a0) { return null; }
    public int method_25322() { return 0; }
    public T method_25334() { return null; }
    public void method_25339() {}
    public class_364 method_25336() { return null; }
    public int method_55442() { return 0; }
    public int method_25337(int a0) { return 0; }
    public int method_25342() { return 0; }
    public List<T> method_25396() { return null; }
    public class_364 method_25399() { return null; }
    public boolean method_25402(class_11909 a0, boolean a1) { return false; }
    public boolean method_25402(double a0, double a1, int a2) { return false; }
    public void method_44382(double a0) {}
    public double method_44387() { return 0.0D; }
    public int method_44390() { return 0; }
    public void method_46419(int a0) {}
    public void method_46421(int a0) {}
    public int method_46426() { return 0; }
    public int method_46427() { return 0; }
    protected int method_65507() { return 0; }
    public static class class_4281<T> extends class_350.class_351 {
        public void method_25343(class_332 a0, int a1, int a2, boolean a3, float a4) {}
        public boolean method_25402(class_11909 a0, boolean a1) { return false; }
        public class_2561 method_37006() { return null; }
        public int method_73380() { return 0; }
        public int method_73382() { return 0; }
        public int method_73387() { return 0; }
        public int method_73384() { return 0; }
    }
}
