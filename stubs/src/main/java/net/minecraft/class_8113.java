// Stand-in for the game class net.minecraft.class_8113 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.List;

public class class_8113 {
    public static class class_8115 extends class_1297 {
        public class_8115() {}
        public class_8115(class_1299 a0, class_638 a1) {}
        public void method_48846(Object a0) {}
        public void method_48849(class_4590 a0) {}
        public void method_48883(class_2680 a0) {}
        public void method_5814(double a0, double a1, double a2) {}
        public void method_5875(boolean a0) {}
    }
    public static class class_8122 extends class_1297 {
        public class_8122() {}
        public class_8122(class_1299 a0, class_638 a1) {}
        public void method_48849(class_4590 a0) {}
        public void method_48896(class_811 a0) {}
        public void method_48897(class_1799 a0) {}
        public void method_5814(double a0, double a1, double a2) {}
    }
    public static class class_8123 {
        public static class class_8125 {
            public List<class_8113.class_8123.class_8126> comp_1247() { return null; }
        }
        public static class class_8126 {
            public class_5481 comp_1249() { return null; }
        }
        public static class class_8230 {
            public byte comp_1338() { return 0; }
        }
    }
}
