// Stand-in for the game class net.minecraft.class_1724 (intermediary name), a horse's screen handler: a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1724 extends class_1703 {
    public class_1724(int a0, class_1661 a1, class_1277 a2, class_1496 a3, int a4) { field_7763 = a0; }
}
