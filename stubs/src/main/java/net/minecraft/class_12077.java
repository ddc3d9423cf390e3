// Stand-in for the game class net.minecraft.class_12077 (intermediary name), what the weather's render draws: how much
// it rains where the camera is.
package net.minecraft;

public class class_12077 {
    public float intensity;
}
