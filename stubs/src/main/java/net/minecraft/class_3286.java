// Stand-in for the game class net.minecraft.class_3286 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3286 {
    public static class_3283 method_45285(class_32.class_5143 a0) { return new class_3283(); } // the world's pack manager
}
