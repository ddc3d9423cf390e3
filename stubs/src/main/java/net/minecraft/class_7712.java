// Stand-in for the game class net.minecraft.class_7712 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7712 {
    public static class_7712 field_40260 = new class_7712();
}
