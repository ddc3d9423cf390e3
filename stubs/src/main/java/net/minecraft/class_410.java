// Stand-in for the game class net.minecraft.class_410 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_410 {
    public class_410() {}
    public class_410(Object a0, class_5250 a1, class_5250 a2) {}
}
