// Stand-in for the game class net.minecraft.class_1776 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1776 extends class_1747 {
    public class_1776(class_1792.class_1793 a) { super(a); }
}
