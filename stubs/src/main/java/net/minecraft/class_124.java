// Stand-in for the game class net.minecraft.class_124 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public enum class_124 {
    field_1054, field_1060, field_1061, field_1067, field_1068, field_1070, field_1073, field_1075, field_1080, field_1076;
    public static Object method_533(String a) { return null; }
    public static Object method_539(String a) { return null; }
    public static class_124 method_544(Object a) { return null; }
    public Integer method_532() { return 0; }
    public int method_536() { return 0; }
    public boolean method_543() { return false; }
}
