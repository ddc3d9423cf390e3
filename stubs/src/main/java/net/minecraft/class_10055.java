// Stand-in for the game class net.minecraft.class_10055 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10055 extends class_10034 {
    public double field_53325;
    public double field_53326;
    public double field_53327;
    public boolean field_53333;
    public boolean field_53410;
    public double field_53415;
    public double field_53416;
    public double field_53417;
    public class_1799 field_53418;
    public class_1799 field_53419;
    public class_1799 field_53420;
    public float field_53446;
    public class_1799 field_55309;
}
