// Stand-in for the game class net.minecraft.class_419 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_419 extends class_437 {
    public class_419() {}
    public class_419(class_437 a0, class_5250 a1, class_5250 a2) {}
}
