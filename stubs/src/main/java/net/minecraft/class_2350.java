// Stand-in for the game class net.minecraft.class_2350 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public enum class_2350 {
    field_11033, field_11034, field_11035, field_11036, field_11039, field_11043;
    public int method_10148() { return 0; }
    public class_2350 method_10153() { return null; }
    public int method_10164() { return 0; }
    public int method_10165() { return 0; }

    public static class class_2351 {
        public static Object field_11052;
    }
}
