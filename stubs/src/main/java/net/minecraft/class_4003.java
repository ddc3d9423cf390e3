// Stand-in for the game class net.minecraft.class_4003 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4003 {
    public float field_17867;
    public double field_3850;
    public class_1937 field_3851;
    public double field_3852;
    public Object field_3854;
    public double field_3869;
    public Object field_3871;
    public Object field_3874;
    public class_4003() {}
    public class_4003(class_638 a0, double a1, double a2, double a3) {}
}
