// Stand-in for the game class net.minecraft.class_11247 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_11247 implements class_11384 {
    public class_5481 field_60743;
    public Object field_60751;
    public Object field_60752;
}
