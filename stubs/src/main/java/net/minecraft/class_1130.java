// Stand-in for the game class net.minecraft.class_1130 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1130 {
    public class_1130() {}
    public class_1130(class_1132 a0, Object a1, Object a2) {}
}
