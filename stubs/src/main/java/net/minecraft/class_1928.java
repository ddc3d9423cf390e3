// Stand-in for the game class net.minecraft.class_1928 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1928 {
    public static class_12279<Object> field_19392;
    public static class_12279<Object> field_19394;
    public static class_12279<Object> field_19395 = new class_12279<>(); // natural regeneration
    public static class_12279<Object> field_19396;
    public static class_12279<Object> field_19397;
    public static class_12279<Object> field_19404;
    public static class_12279<Object> field_19406;
    public static class_12279<Object> field_19407;
    public static class_12279<Object> field_19408;
    public static class_12279<Object> field_20635;
    public static class_12279<Object> field_20636;
    public static class_12279<Object> field_20638;
    public class_1928() {}
    public class_1928(Object a) {}
    // The values set, by rule; a rule not set answers null (its default).
    private final java.util.Map<class_12279<?>, Object> values = new java.util.HashMap<>();
    public void method_76186(class_12279 key, Object value, Object server) { values.put(key, value); }
    public Object method_76185(class_12279<?> key) { return values.get(key); }
}
