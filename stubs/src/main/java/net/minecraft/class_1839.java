// Stand-in for the game class net.minecraft.class_1839 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1839 {
    public static Object field_8946;
    public static Object field_8949;
    public static class_1839 field_8952;
}
