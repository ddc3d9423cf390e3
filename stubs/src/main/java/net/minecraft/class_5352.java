// Stand-in for the game class net.minecraft.class_5352 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5352 {
    public static class_5352 field_25347 = new class_5352();
    public static Object field_25348;
    public static Object field_40048;
    public class_5348 method_45282(Object a0) { return null; }
}
