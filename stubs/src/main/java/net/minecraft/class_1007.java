// Stand-in for the game class net.minecraft.class_1007 (intermediary name), the player's renderer: a plain stand-in
// written from the client's uses of it. Its states are players' and its layers include the elytra's; no game logic.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_10055, class_591> {
    public class_1007() { method_4046(new class_979<class_10055, class_583<class_10055>>(null)); }
    public static boolean method_74936(Object a) { return false; }
    @Override
    public class_10055 method_55269() { return new class_10055(); }
}
