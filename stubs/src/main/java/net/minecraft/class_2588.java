// Stand-in for the game class net.minecraft.class_2588 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2588 implements class_7417 {
    public String method_11022() { return null; }
    public Object[] method_11023() { return null; }
}
