// Stand-in for the game class net.minecraft.class_491 (intermediary name), a horse's screen: a plain stand-in written from
// the client's uses of it; a container screen over the horse's screen handler, titled with the horse's name; no game logic.
package net.minecraft;

public class class_491 extends class_465 {
    public class_491() {}
    public class_491(class_1724 a0, class_1661 a1, class_1496 a2, int a3) { super(a0, a1, a2.method_5477()); }
}
