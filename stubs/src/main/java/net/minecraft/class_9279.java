// Stand-in for the game class net.minecraft.class_9279 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9279 {
    public static class_9279 method_57456(Object a0) { return null; }
    public boolean method_57458() { return false; }
    public class_2487 method_57461() { return null; }
}
