// Stand-in for the game class net.minecraft.class_368 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_368 {
    public void method_1986(class_332 a0, Object a1, long a2) {}
    public Object method_1987() { return null; }
    public float method_29049() { return 0.0F; }
    public float method_29050() { return 0.0F; }
    public class_368.class_369 method_61988() { return null; }
    public void method_61989(class_374 a0, long a1) {}

    public static class class_369 {
        public static class_368.class_369 field_2209;
        public static class_368.class_369 field_2210;
        public void method_1988(Object a) {}
    }
}
