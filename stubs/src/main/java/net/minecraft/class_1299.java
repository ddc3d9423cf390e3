// Stand-in for the game class net.minecraft.class_1299 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1299<T> {
    public static class_1299 field_42456;
    public static class_1299 field_42460;
    public static Object field_6110;
    public static Object field_6133;
    public class_4048 method_18386() { return null; }
    public class_6880.class_6883<class_1299<?>> method_40124() { return new class_6880.class_6883<>(this); }
    public String method_5882() { return null; }
}
