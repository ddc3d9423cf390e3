// Stand-in for the game class net.minecraft.class_368 (intermediary name), a toast: a plain stand-in written from the
// client's uses of it; 160x32, its visibility shown (field_2210) or hidden (field_2209); no game logic.
package net.minecraft;

public class class_368 {
    public void method_1986(class_332 a0, Object a1, long a2) {}
    public Object method_1987() { return null; }
    public float method_29049() { return 160.0F; }
    public float method_29050() { return 32.0F; }
    public class_368.class_369 method_61988() { return null; }
    public void method_61989(class_374 a0, long a1) { a0.updated++; }

    public static class class_369 {
        public static class_368.class_369 field_2209 = new class_368.class_369();
        public static class_368.class_369 field_2210 = new class_368.class_369();
        public void method_1988(Object a) {}
    }
}
