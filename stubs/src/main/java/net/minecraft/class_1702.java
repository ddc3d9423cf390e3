// Stand-in for the game class net.minecraft.class_1702 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1702 {
    public float field_7752;
    public int field_7755;
    // A player's hunger starts full: food 20, saturation 5.
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    public class_1702() {}
    public void method_7580(int a) { foodLevel = a; }
    public void method_7581(float a) { saturationLevel = a; }
    public int method_7586() { return foodLevel; }
    public void method_7588(class_3222 a) {}
    public float method_7589() { return saturationLevel; }
}
