// Stand-in for the game class net.minecraft.class_9225 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9225 {
    public class_9225() {}
    public class_9225(boolean a0, Object a1, boolean a2) {}
}
