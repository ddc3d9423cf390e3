// Stand-in for the game class net.minecraft.class_2664 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2664 {
    public Object comp_2883() { return null; }
    public java.util.Optional<class_243> comp_2884() { return null; }
    public Object comp_2886() { return null; }
    public float comp_4594() { return 0.0F; }
}
