// Stand-in for the game class net.minecraft.class_3965 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3965 {
    public class_3965 method_17777() { return null; }
    public Object method_17780() { return null; }
}
