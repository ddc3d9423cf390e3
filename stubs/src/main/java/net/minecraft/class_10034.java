// Stand-in for the game class net.minecraft.class_10034 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_10034 extends class_10042 {
    // What it wears on its chest, whether it glides; whether its elytra was drawn, with what roll of the right wing.
    public class_1799 chestStack;
    public boolean flying;
    public boolean elytraDrawn;
    public float wingRoll;
    public org.joml.Matrix4f elytraPose; // the pose the elytra was submitted with
    public class_1799 armorDrawn; // the armor piece its armor layer drew
}
