// Stand-in for the game class net.minecraft.class_12075 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_12075 {
    public Object field_63081;
    public class_243 field_63078 = new class_243();
}
