// Stand-in for the game class net.minecraft.class_1923 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1923 {
    public int field_9180;
    public int field_9181;
    public class_1923() {}
    public class_1923(class_2338 a) {}
    public class_1923(Object a0, Object a1) {}
    public class_1923(int a0, int a1) { this.field_9181 = a0; this.field_9180 = a1; }
    public Object method_17885() { return null; }
    public Object method_17886() { return null; }
    public Object method_17887() { return null; }
    public Object method_17888() { return null; }
    public int method_8326() { return 0; }
    public int method_8327() { return 0; }
    public int method_8328() { return 0; }
    public int method_8329() { return 0; }
}
