// Stand-in for the game class net.minecraft.class_4264 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4264 {
    public boolean field_22763;
    public int method_25364() { return 0; }
    public boolean method_25367() { return false; }
    public int method_25368() { return 0; }
    public class_2561 method_25369() { return null; }
    public int method_46426() { return 0; }
    public int method_46427() { return 0; }
}
