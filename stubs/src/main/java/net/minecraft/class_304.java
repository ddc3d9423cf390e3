// Stand-in for the game class net.minecraft.class_304 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_304 {
    public class_304() {}
    public class_304(String a0, class_3675.class_307 a1, int a2, Object a3) {}
    public static void method_1426() {}
    public static void method_1437() {}
    public boolean method_1415() { return false; }
    public boolean method_1417(class_11908 a) { return false; }
    public void method_1422(Object a) {}
    public class_11900 method_1423() { return null; }
    public String method_1428() { return null; }
    public Object method_1429() { return null; }
    public String method_1431() { return null; }
    public boolean method_1434() { return false; }
    public boolean method_1436() { return false; }
    public class_2561 method_16007() { return null; }
    public void method_23481(boolean a) {}

    public static class class_11900 {
        public static Object field_62556;
        public static Object field_62558;
        public static Object field_63465;
        public class_2960 comp_4879() { return null; }
    }
}
