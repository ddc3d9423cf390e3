// Stand-in for the game class net.minecraft.class_1753 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1753 extends class_1792 {
    public class_1753(class_1792.class_1793 a) { super(a); }
    public static float method_7722(int a) { return 0.0F; }
}
