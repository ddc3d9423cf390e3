// Stand-in for the game class net.minecraft.class_4048 (intermediary name), an entity's size: a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_4048 {
    private final float width, height;
    private class_4048(float width, float height) { this.width = width; this.height = height; }
    public static class_4048 method_18384(float width, float height) { return new class_4048(width, height); }
    public float comp_2185() { return width; }
    public float comp_2186() { return height; }
}
