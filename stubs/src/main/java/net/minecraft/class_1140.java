// Stand-in for the game class net.minecraft.class_1140 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_1140 {
    // The listener of the sounds played: the camera's place.
    private final class_4227 field_18946 = new class_4227();
    public void method_4840(class_4184 camera) { field_18946.method_55584(new class_4227.HolderOf_comp_2165(camera.method_19326())); }
    // Whether a sound plays: handed to a channel and not yet finished; none here (no sound device is opened, so the sound
    // system has not started, and the game's answers false).
    public boolean method_4835(class_1113 a0) { return false; }

    public static class class_11518 {
    }
}
