// Stand-in for the game class net.minecraft.class_1266 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1266 {
    public class_1266() {}
    public class_1266(class_1267 a0, long a1, long a2, float a3) {}
    public Object method_5457() { return null; }
    public Object method_5458() { return null; }
}
