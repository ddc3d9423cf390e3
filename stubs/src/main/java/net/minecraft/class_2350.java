// Stand-in for the game class net.minecraft.class_2350 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public enum class_2350 {
    // Down, east, south, up, west and north, each with its offset (x, y, z).
    field_11033(0, -1, 0), field_11034(1, 0, 0), field_11035(0, 0, 1), field_11036(0, 1, 0), field_11039(-1, 0, 0), field_11043(0, 0, -1);
    private final int x, y, z;
    class_2350(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
    public int method_10148() { return x; }
    public class_2350 method_10153() { return null; }
    public int method_10164() { return y; }
    public int method_10165() { return z; }

    public static class class_2351 {
        public static Object field_11052;
    }
}
