// Stand-in for the game class net.minecraft.class_7237 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7237 {
    public static void method_42098(class_7237.class_6906 a0, Object a1) {}
    public static class class_6906 {
        public class_6906() {}
        public class_6906(class_7237.class_7238 a0, class_2170.class_5364 a1, Object a2) {}
    }
    public static class class_7238 {
        public class_7238() {}
        public class_7238(class_3283 a0, class_7712 a1, boolean a2, boolean a3) {}
    }
    public static class class_7661 {
        public class_7661() {}
        public class_7661(class_31 a0, Object a1) {}
    }
}
