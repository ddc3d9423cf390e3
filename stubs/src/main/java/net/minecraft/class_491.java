// Stand-in for the game class net.minecraft.class_491 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_491 extends class_437 {
    public class_491() {}
    public class_491(class_1724 a0, class_1661 a1, class_1496 a2, int a3) {}
    public class_1703 method_17577() { return null; }
}
