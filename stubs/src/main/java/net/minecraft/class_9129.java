// Stand-in for the game class net.minecraft.class_9129 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

import java.util.UUID;

public class class_9129 {
    public UUID method_10790() { return null; }
    public void method_10791(long a0) {}
    public long method_10792() { return 0L; }
    public void method_10797(UUID a0) {}
    public void method_10804(int a0) {}
    public void method_10807(class_2338 a0) {}
    public class_2960 method_10810() { return null; }
    public class_2338 method_10811() { return null; }
    public void method_10812(class_2960 a0) {}
    public int method_10816() { return 0; }
    public void method_10817(Enum a0) {}
    public class_1268 method_10818(Class a0) { return null; }
    public void method_43826(class_2338 a0, Object a1) {}
    public Object method_43827(Object a0) { return null; }
    public void method_52940(double a0) {}
    public void method_52964(boolean a0) {}
    public void method_52974(long a0) {}
    public void method_53002(int a0) {}
    public void method_62786(int a0) {}
    public Object method_62788() { return null; }
    public boolean readBoolean() { return false; }
    public double readDouble() { return 0.0D; }
    public int readInt() { return 0; }
    public long readLong() { return 0L; }
}
