// Stand-in for the game class net.minecraft.class_3675 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3675 {
    public static class_3675.class_306 field_16237;
    public static class_3675.class_306 method_15985(class_11908 a0) { return null; }
    public static boolean method_15987(class_1041 a0, int a1) { return false; }
    public static class class_306 {
        public Object method_1442() { return null; }
        public int method_1444() { return 0; }
        public class_2561 method_27445() { return null; }
    }
    public static class class_307 {
        public static class_3675.class_307 field_1668 = new class_307();
        public static class_3675.class_307 field_1672 = new class_307();
        public class_3675.class_306 method_1447(int a0) { return null; }
    }
}
