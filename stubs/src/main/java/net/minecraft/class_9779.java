// Stand-in for the game class net.minecraft.class_9779 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9779 {
    // The frame's partial tick and the real time since the last frame; the game advances them.
    private float partialTick;
    private float realtimeDelta;
    public float method_60637(boolean a0) { return partialTick; }
    public float method_60638() { return realtimeDelta; }
}
