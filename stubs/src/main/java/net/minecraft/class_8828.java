// Stand-in for the game class net.minecraft.class_8828 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_8828 implements class_7417 {
    public static Object field_46625;
    public String comp_737() { return null; }
    public static class_7417 method_54232(String a0) { return null; }
}
