// Stand-in for the game class net.minecraft.class_9928 (intermediary name), the scroll wheel's slot cycling: a plain
// placeholder with only the members the client code uses; no game logic beyond its one step.
package net.minecraft;

public class class_9928 {
    // The slot a scroll moves to: one against the scroll's sign, round the slots.
    public static int method_61972(double amount, int selected, int slots) {
        return Math.floorMod(selected - (int) Math.signum(amount), slots);
    }
}
