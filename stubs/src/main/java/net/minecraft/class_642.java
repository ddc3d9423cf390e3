// Stand-in for the game class net.minecraft.class_642 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_642 {
    public String field_3752;
    public class_2561 field_3753;
    public class_2561 field_3757;
    public long field_3758;
    public class_2561 field_3760;
    public String field_3761;
    public class_642() {}
    public class_642(String a0, String a1, Object a2) {}
    public class_642.class_643 method_2990() { return null; }
    public void method_2995(class_642.class_643 a) {}
    public byte[] method_49306() { return null; }
    public boolean method_52811() { return false; }
    public Object method_55825() { return null; }

    public static class class_643 {
        public static class_642.class_643 field_3764;
        public static class_642.class_643 field_3767;
        public static class_642.class_643 field_3768;
    }

    public static class class_8678 {
        public static Object field_45609;
        public static Object field_45611;
    }

    public static class class_9083 {
        public static Object field_47884;
    }
}
