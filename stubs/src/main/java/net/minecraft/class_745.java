// Stand-in for the game class net.minecraft.class_745 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_745 {
    public int method_6048() { return 0; }
    // Another player's tick (the entity's tick, method_5773; the host's world holds no other player).
    public void method_5773() {}
}
