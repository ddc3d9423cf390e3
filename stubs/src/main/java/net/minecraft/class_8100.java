// Stand-in for the game class net.minecraft.class_8100 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.List;

public class class_8100 {
    public void method_48695() {}
    public void method_48696(class_1267 a0) {}
    public void method_48704(Object a0) {}
    public void method_48705(class_8100.class_8101 a0) {}
    public void method_48710(String a0) {}
    public void method_48713(boolean a0) {}
    public String method_48715() { return null; }
    public void method_48716(String a0) {}
    public void method_48717(boolean a0) {}
    public void method_48720(boolean a0) {}
    public List<class_8100.class_8101> method_48732() { return null; }
    public class_1928 method_48734() { return null; }
    public static class class_4539 {
        public static Object field_20624;
        public static Object field_20625;
        public static Object field_20626;
    }
    public static class class_8101 {
        public class_2561 method_48737() { return null; }
    }
}
