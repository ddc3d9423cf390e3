// Stand-in for the game class net.minecraft.class_9091 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9091 {
    public class_9091() {}
    public class_9091(Object a0, byte[] a1) {}
}
