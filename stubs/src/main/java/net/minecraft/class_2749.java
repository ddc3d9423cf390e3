// Stand-in for the game class net.minecraft.class_2749 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2749 {
    public int method_11831() { return 0; }
    public float method_11833() { return 0.0F; }
    public float method_11834() { return 0.0F; }
}
