// Stand-in for the game class net.minecraft.class_1923 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1923 {
    public int field_9180;
    public int field_9181;
    public class_1923() {}
    public class_1923(class_2338 a) { this(a.method_10263() >> 4, a.method_10260() >> 4); } // the chunk a block is in
    public class_1923(Object a0, Object a1) {}
    public class_1923(int a0, int a1) { this.field_9181 = a0; this.field_9180 = a1; }
    public Object method_17885() { return null; }
    public Object method_17886() { return null; }
    public Object method_17887() { return null; }
    public Object method_17888() { return null; }
    // The blocks it spans: 16 a side from its x and z times 16.
    public int method_8326() { return field_9181 << 4; }
    public int method_8327() { return (field_9181 << 4) + 15; }
    public int method_8328() { return field_9180 << 4; }
    public int method_8329() { return (field_9180 << 4) + 15; }
    @Override
    public boolean equals(Object o) { return o instanceof class_1923 other && other.field_9181 == field_9181 && other.field_9180 == field_9180; }
    @Override
    public int hashCode() { return field_9181 * 31 + field_9180; }
}
