// Stand-in for the game class net.minecraft.class_10151 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10151 {
    public class_279 method_62941(class_2960 a0, Object a1) { return null; }
}
