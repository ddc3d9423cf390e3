// Stand-in for the game class net.minecraft.class_5223 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5223 {
    public static void method_27479(Object a0, Object a1, Object a2) {}
}
