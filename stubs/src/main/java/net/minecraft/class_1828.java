// Stand-in for the game class net.minecraft.class_1828 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1828 extends class_1747 {
    public class_1828(class_1792.class_1793 a) { super(a); }
}
