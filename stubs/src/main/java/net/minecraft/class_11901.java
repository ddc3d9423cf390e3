// Stand-in for the game class net.minecraft.class_11901 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public interface class_11901 {
    default class_11901.HolderOf_method_74204 method_74192() { return null; }
    // The type the client code reaches only through method_74192(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_74204 {
        public double method_74200(float a0) { return 0.0D; }
        public double method_74201(float a0) { return 0.0D; }
        public double method_74202(float a0) { return 0.0D; }
        public float method_74204(float a0) { return 0.0F; }
        public float method_74206(float a0) { return 0.0F; }
    }
}
