// Stand-in for the game class net.minecraft.class_2480 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2480 {
    public float method_23349() { return 0.0F; }
    public float method_9520() { return 0.0F; }
    public class_2680 method_9564() { return null; }
}
