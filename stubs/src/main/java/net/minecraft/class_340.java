// Stand-in for the game class net.minecraft.class_340 (intermediary name), the debug overlay: a plain stand-in written from the client's uses
// of it; it holds whether its profiler pie and its graphs are shown (below); no game logic.
package net.minecraft;

import java.util.Map;

public class class_340 {
    public static Map<class_2902.class_2903, String> field_19274 = new java.util.EnumMap<>(class_2902.class_2903.class);
    public class_3965 field_2082;
    public class_3965 field_2083;
    public Object field_2085;
    public static Object method_1838(long a) { return null; }
    public static Object method_40205(class_6880 a) { return null; }
    public class_2818 method_1834() { return null; }
    public class_2818 method_1836() { return null; }
    public class_1937 method_1840() { return null; }
    public void method_1842() {}
    public Object method_1845(Map.Entry<class_2769<?>, Comparable<?>> a) { return null; }
    public class_3218 method_20603() { return null; }
    public String method_27871() { return null; }
    // Whether the profiler pie (the rendering chart) and the frame and tick graphs are shown: each toggle shows its chart or hides it,
    // one shown hiding the other, as the game's.
    private boolean field_45989;
    private boolean field_45990;
    public boolean method_53537() { return field_45989; }
    public boolean method_56829() { return field_45990; }
    public void method_53541() {
        field_45990 = !field_45990;
        field_45989 &= !field_45990;
    }
    public void method_53542() {
        field_45989 = !field_45989;
        field_45990 &= !field_45989;
    }
}
