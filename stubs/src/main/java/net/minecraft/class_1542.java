// Stand-in for the game class net.minecraft.class_1542 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1542 extends class_1297 {
    public boolean method_5869() { return false; }
    public class_1799 method_6983() { return null; }
    public float method_6985() { return 0.0F; }
}
