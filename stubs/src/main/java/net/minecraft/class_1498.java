// Stand-in for the game class net.minecraft.class_1498 (intermediary name), a horse: a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1498 extends class_1496 {
    public class_1498(class_1299<? extends class_1498> a0, class_1937 a1) { super(a0, a1); }
}
