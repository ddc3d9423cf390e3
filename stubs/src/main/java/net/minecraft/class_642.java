// Stand-in for the game class net.minecraft.class_642 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_642 {
    public class_642() {}
    public class_642(Object a0, Object a1, Object a2) {}
    public class_642.class_643 method_2990() { return null; }
    public void method_2995(class_642.class_643 a) {}
    public byte[] method_49306() { return null; }
    public boolean method_52811() { return false; }
    public Object method_55825() { return null; }

    public static class class_643 {
    }

    public static class class_8678 {
    }

    public static class class_9083 {
    }
}
