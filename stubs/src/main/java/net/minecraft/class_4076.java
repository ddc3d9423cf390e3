// Stand-in for the game class net.minecraft.class_4076 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4076 {
    public Object method_18674() { return null; }
    public static int method_18675(int a0) { return 0; }
    public static class_4076 method_18681(class_1923 a0, int a1) { return null; }
    public Object method_18687() { return null; }
    public int method_19527() { return 0; }
    public int method_19528() { return 0; }
    public int method_19529() { return 0; }
    public int method_19530() { return 0; }
    public int method_19531() { return 0; }
    public int method_19532() { return 0; }
}
