// Stand-in for the game class net.minecraft.class_1058 (intermediary name), a sprite of a texture atlas: a plain stand-in
// written from the client's uses of it; it holds its atlas's texture id and its corners' texture coordinates there.
package net.minecraft;

public class class_1058 {
    private final class_2960 atlas;
    private final float minU, minV, maxU, maxV;
    public class_1058(class_2960 atlas, float minU, float minV, float maxU, float maxV) {
        this.atlas = atlas;
        this.minU = minU;
        this.minV = minV;
        this.maxU = maxU;
        this.maxV = maxV;
    }
    public float method_4575() { return maxV; }
    public float method_4577() { return maxU; }
    public class_2960 method_45852() { return atlas; }
    public float method_4593() { return minV; }
    public float method_4594() { return minU; }
}
