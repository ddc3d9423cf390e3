// Stand-in for the game class net.minecraft.class_6025 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_6025 extends class_1297 {
    public class_1297 method_35057() { return null; }
}
