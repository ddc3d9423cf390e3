// Stand-in for the game class net.minecraft.class_124 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public enum class_124 {
    ;
    public static Object method_533(String a) { return null; }
    public static Object method_539(String a) { return null; }
    public static class_124 method_544(Object a) { return null; }
    public int method_532() { return 0; }
    public boolean method_543() { return false; }
}
