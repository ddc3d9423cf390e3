// Stand-in for the game class net.minecraft.class_308 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_308 {
    public static int field_60022 = 32; // the two lights: a vec3 each, at 16 bytes
    public void method_71034(Object a) {}

    public enum class_11274 {
        ;
        public static Object field_60026;
        public static Object field_60027;
        public static Object field_60028;
    }
}
