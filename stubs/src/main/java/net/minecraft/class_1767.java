// Stand-in for the game class net.minecraft.class_1767 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1767 {
    public static int field_7942;
    public static int field_7944;
    public static int field_7945;
    public static int field_7946;
    public static int field_7947;
    public static int field_7951;
    public static int field_7952;
    public static int field_7954;
    public static int field_7955;
    public static int field_7957;
    public static int field_7958;
    public static int field_7961;
    public static int field_7963;
    public static int field_7964;
    public static int field_7966;
    public static int field_7967;
    public int method_7790() { return 0; }
}
