// Stand-in for the game class net.minecraft.class_3959 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3959 {
    public class_3959() {}
    // A ray from its start to its end.
    private class_243 field_17553;
    private class_243 field_17554;
    public class_3959(class_243 a0, class_243 a1, Object a2, Object a3, class_1297 a4) { this.field_17553 = a0; this.field_17554 = a1; }
    public class_243 method_17747() { return field_17554; }
    public class_243 method_17750() { return field_17553; }
    public static class class_242 {
        public static Object field_1347;
        public static Object field_1348;
    }
    public static class class_3960 {
        public static Object field_17558;
        public static Object field_17559;
        public static Object field_23142;
    }
}
