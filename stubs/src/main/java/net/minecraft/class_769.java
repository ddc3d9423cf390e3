// Stand-in for the game class net.minecraft.class_769 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_769 {
    public class_846.class_851[] field_4150;
    // The sections around the camera for a view distance: a square of chunks each way, 24 sections high (the overworld's).
    public class_769(int viewDistance) {
        field_4150 = new class_846.class_851[(2 * viewDistance + 1) * (2 * viewDistance + 1) * 24];
    }
}
