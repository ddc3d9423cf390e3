// Stand-in for the game class net.minecraft.class_1747 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1747 extends class_1792 {
    public class_1747(class_1792.class_1793 a) { super(a); }
    public class_2248 method_7711() { return null; }
}
