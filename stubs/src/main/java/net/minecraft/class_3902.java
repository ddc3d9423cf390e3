// Stand-in for the game class net.minecraft.class_3902 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3902 {
    public static final class_3902 field_17274 = new class_3902();
}
