// Stand-in for the game class net.minecraft.class_3611 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_3611 {
    // No fluid, which no tag holds.
    static final class_3611 EMPTY = new class_3611();
    public boolean method_15791(Object tag) { return false; }
}
