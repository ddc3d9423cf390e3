// Stand-in for the game class net.minecraft.class_10366 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10366 {
    public static class_10366 field_54954 = new class_10366();
    public Object method_65045() { return null; }
}
