// Stand-in for the game class net.minecraft.class_1661 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1661 extends class_1263 {
    public static boolean method_7380(int a) { return false; }
    // A player's inventory, holding nothing: every slot has the empty stack.
    public class_1799 method_7391() { return class_1799.field_8037; }
    public class_1799 method_5438(int a) { return class_1799.field_8037; }
}
