// Stand-in for the game class net.minecraft.class_1656 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1656 {
    public boolean field_7476 = true; // it may change the world's blocks, as the game's abilities start
    public boolean field_7477;
    public boolean field_7478;
    public boolean field_7479;
    public boolean field_7480;
    public float method_7252() { return 0.0F; }
}
