// Stand-in for the game class net.minecraft.class_4076 (intermediary name), a chunk section's place: its section x, y and
// z, and the blocks it spans (16 a side); no game logic beyond that.
package net.minecraft;

public class class_4076 {
    private final int x;
    private final int y;
    private final int z;
    public class_4076(int x, int y, int z) { this.x = x; this.y = y; this.z = z; }
    public int method_18674() { return x; }
    // The section a block's coordinate is in.
    public static int method_18675(int a0) { return a0 >> 4; }
    public static class_4076 method_18681(class_1923 a0, int a1) { return new class_4076(a0.field_9181, a1, a0.field_9180); }
    public int method_18687() { return z; }
    public int method_19527() { return x << 4; }
    public int method_19528() { return y << 4; }
    public int method_19529() { return z << 4; }
    public int method_19530() { return (x << 4) + 15; }
    public int method_19531() { return (y << 4) + 15; }
    public int method_19532() { return (z << 4) + 15; }
    @Override
    public boolean equals(Object o) { return o instanceof class_4076 other && other.x == x && other.y == y && other.z == z; }
    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }
}
