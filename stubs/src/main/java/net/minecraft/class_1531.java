// Stand-in for the game class net.minecraft.class_1531 (intermediary name), an armor stand: a plain stand-in written from the client's uses of
// it, a living entity in its world at its place; no game logic.
package net.minecraft;

public class class_1531 extends class_1309 {
    public class_1531() {}
    public class_1531(class_1937 a0, double a1, double a2, double a3) {
        super(null, a0);
        method_33574(new class_243(a1, a2, a3));
    }
}
