// Stand-in for the game class net.minecraft.class_5285 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_5285 {
    public class_5285() {}
    public class_5285(long a0, boolean a1, boolean a2) {}
}
