// Stand-in for the game class net.minecraft.class_2338 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2338 implements Comparable<class_2338> {
    public static final class_2338 field_10980 = new class_2338(0, 0, 0); // the origin
    // The block's place: its x, y and z.
    protected int x;
    protected int y;
    protected int z;
    public class_2338() {}
    public class_2338(int a0, int a1, int a2) { x = a0; y = a1; z = a2; }
    // The block a point is in.
    public static class_2338 method_49637(double a0, double a1, double a2) { return new class_2338(class_3532.method_15357(a0), class_3532.method_15357(a1), class_3532.method_15357(a2)); }
    public static class_2338 method_49638(class_243 a) { return method_49637(a.field_1352, a.field_1351, a.field_1350); }
    public class_2338 method_10062() { return new class_2338(x, y, z); }
    public class_2338 method_10069(int a0, int a1, int a2) { return new class_2338(x + a0, y + a1, z + a2); }
    public class_2338 method_10074() { return method_10069(0, -1, 0); }
    // The block that many blocks away in a direction, and the next one.
    public class_2338 method_10079(class_2350 a0, int a1) { return method_10069(a0.method_10148() * a1, a0.method_10164() * a1, a0.method_10165() * a1); }
    public class_2338 method_10084() { return method_10069(0, 1, 0); }
    public class_2338 method_10093(class_2350 a) { return method_10079(a, 1); }
    public int method_10260() { return z; }
    public int method_10263() { return x; }
    public int method_10264() { return y; }
    public Object method_23854() { return null; }
    @Override
    public boolean equals(Object o) { return o instanceof class_2338 other && other.x == x && other.y == y && other.z == z; }
    @Override
    public int hashCode() { return (y + z * 31) * 31 + x; }
    // Ordered by y, then z, then x.
    @Override
    public int compareTo(class_2338 o) { return y != o.y ? y - o.y : z != o.z ? z - o.z : x - o.x; }

    public static class class_2339 extends class_2338 {
        public class_2339() {}
        public class_2339(double a0, double a1, double a2) { method_10102(a0, a1, a2); }
        public void method_10102(double a0, double a1, double a2) { method_10103(class_3532.method_15357(a0), class_3532.method_15357(a1), class_3532.method_15357(a2)); }
        public void method_10103(int a0, int a1, int a2) { x = a0; y = a1; z = a2; }
    }
}
