// Stand-in for the game class net.minecraft.class_9239 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_9239 extends class_1792 {
    public class_9239(class_1792.class_1793 a) { super(a); }
}
