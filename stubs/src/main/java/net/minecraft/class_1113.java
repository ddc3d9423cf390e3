// Stand-in for the game class net.minecraft.class_1113 (intermediary name), a sound instance: a plain stand-in written
// from the client's uses of it; no game logic.
package net.minecraft;

public abstract class class_1113 {
    // The sound's set of sounds, as the sound manager finds it for the sound's id: its subtitle.
    public class_1146 method_4783(class_1144 soundManager) { return null; }
    public class_3419 method_4774() { return null; }
    // Its attenuation type: linear, falling off with distance, or none, heard alike everywhere.
    public abstract class_1114 method_4777();
    public double method_4778() { return 0.0D; }
    public double method_4779() { return 0.0D; }
    public float method_4781() { return 0.0F; }
    public double method_4784() { return 0.0D; }
    public class_2960 method_4775() { return null; }

    public enum class_1114 {
        field_5478, field_5476
    }
}
