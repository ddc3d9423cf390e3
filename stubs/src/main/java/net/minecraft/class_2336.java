// Stand-in for the game class net.minecraft.class_2336 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2336 {
    public float method_23349() { return 0.0F; }
    public float method_9499() { return 0.0F; }
    public float method_9520() { return 0.0F; }
}
