// Stand-in for the game class net.minecraft.class_2960 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2960 {
    public static class_2960 method_12829(String a) { return null; }
    public static class_2960 method_60654(String a) { return null; }
    public static class_2960 method_60655(Object a0, String a1) { return null; }
    public static class_2960 method_60656(String a) { return null; }
    public String method_12832() { return null; }
    public String method_12836() { return null; }
    public class_2960 method_48331(String a) { return null; }
    // Whether the char may stand in an identifier's path.
    public static boolean method_29184(char c) { return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '/' || c == '.'; }
    public String method_42093(String a0) { return a0 + "." + method_12836() + "." + method_12832(); }
}
