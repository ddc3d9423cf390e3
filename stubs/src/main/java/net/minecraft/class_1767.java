// Stand-in for the game class net.minecraft.class_1767 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1767 {
    public static class_1767 field_7942;
    public static class_1767 field_7944;
    public static class_1767 field_7945;
    public static class_1767 field_7946;
    public static class_1767 field_7947;
    public static class_1767 field_7951;
    public static class_1767 field_7952;
    public static class_1767 field_7954;
    public static class_1767 field_7955;
    public static class_1767 field_7957;
    public static class_1767 field_7958;
    public static class_1767 field_7961;
    public static class_1767 field_7963;
    public static class_1767 field_7964;
    public static class_1767 field_7966;
    public static class_1767 field_7967;
    public int method_7790() { return 0; }
}
