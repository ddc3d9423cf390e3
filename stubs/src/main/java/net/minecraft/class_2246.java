// Stand-in for the game class net.minecraft.class_2246 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2246 {
    public static class_2248 field_10036;
    public static Object field_10114;
    public static class_2248 field_10124 = new class_2248();
    public static class_2248 field_10164;
    public static class_2248 field_10340;
    public static class_2248 field_10359;
    public static class_2248 field_10382;
    public static class_2248 field_10431;
    public static class_2248 field_10445;
    public static class_2248 field_10446;
    public static Object field_10540;
    public static class_2248 field_10566;
    public static class_2248 field_22089;
    public static class_2248 field_27879;
    public static Object field_9987;
}
