// Stand-in for the game class net.minecraft.class_1812 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1812 extends class_1792 {
    public class_1812(class_1792.class_1793 a) { super(a); }
}
