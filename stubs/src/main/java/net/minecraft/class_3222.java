// Stand-in for the game class net.minecraft.class_3222 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3222 extends class_1297 {
    public int field_6008;
    public int field_6012;
    public Object field_6017;
    public Object field_6213;
    public Object field_6220;
    public int field_6235;
    public Object field_6241;
    public Object field_6253;
    public Object field_6259;
    public Object field_6260;
    public Object field_6280;
    public Object field_6283;
    public Object field_7493;
    public Object field_7503;
    public Object field_7514;
    public Object method_18798() { return null; }
    public int method_20802() { return 0; }
    public void method_20803(int a0) {}
    public int method_23317() { return 0; }
    public Object method_23320() { return null; }
    public double method_23321() { return 0.0D; }
    public void method_23669() {}
    public boolean method_31481() { return false; }
    public Object method_36454() { return null; }
    public Object method_36455() { return null; }
    public double method_45325(Object a0) { return 0.0D; }
    public class_3222 method_48923() { return null; }
    public void method_54720(double a0, double a1, double a2) {}
    public void method_5639(float a0) {}
    public Object method_5646() { return null; }
    public int method_5676() { return 0; }
    public boolean method_5809() { return false; }
    public class_1799 method_59958() { return null; }
    public void method_6005(float a0, double a1, double a2) {}
    public int method_6014() { return 0; }
    public void method_6033(float a0) {}
    public void method_6043() {}
    public void method_6073(float a0) {}
    public void method_6075() {}
    public void method_6076() {}
    public class_1799 method_6079() { return null; }
    public boolean method_6115() { return false; }
    public Object method_6127() { return null; }
    public Object method_6128() { return null; }
    public void method_66281() {}
    public class_243 method_73189() { return null; }
    public void method_7322(float a0) {}
    public class_3222 method_7344() { return null; }
    public void method_75125() {}
}
