// Stand-in for the game class net.minecraft.class_11246 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.List;

public class class_11246 {
    public List<class_11246.class_11276> field_60043;
    public class_11246.class_11276 field_60044;
    public int field_60314;
    public class_8030 field_60455;
    public void method_70919(class_11244 a0) {}
    public void method_70920(class_11245 a0) {}
    public void method_70926() {}
    public void method_71059() {}
    public void method_71067() {}
    public void method_71997(class_11244 a0) {}
    public static class class_11276 {
        public class_11246.class_11276 field_60047;
        public class_11246.class_11276 field_60048;
        public List field_60050;
        public List field_60051;
        public List field_60052;
        public List field_60053;
        public List field_60873;
        public void method_71079(class_11244 a0) {}
        public void method_71081(class_11247 a0) {}
    }
    public static class class_11325 {
        public static Object field_60316;
        public static Object field_60317;
    }
}
