// Stand-in for the game class net.minecraft.class_7138 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7138 {
    public class_6544.class_6552 method_42371() { return null; }
}
