// Stand-in for the game class net.minecraft.class_7285 (intermediary name), the fog's distances: where the environment's
// fog and the render distance's fog start and end.
package net.minecraft;

public class class_7285 {
    public float field_60582;
    public float field_60583;
    public float field_60584;
    public float field_60585;
}
