// Stand-in for the game class net.minecraft.class_367 (intermediary name), an advancement toast: a plain stand-in written from the
// client's uses of it and the program's mixins on it; it holds its advancement, is shown until 5000 ms of its time on
// screen have passed and draws its background; no game logic.
package net.minecraft;

public class class_367 extends class_368 {
    private final class_8779 field_2205;
    public class_367(class_8779 advancement) { this.field_2205 = advancement; }
    // The sound it plays as it shows: none for the host's advancements.
    public class_3414 method_66530() { return null; }
    private class_368.class_369 visibility = class_368.class_369.field_2210;
    public class_368.class_369 method_61988() { return visibility; }
    // The time given is its time on screen.
    public void method_61989(class_374 a0, long a1) {
        super.method_61989(a0, a1);
        visibility = a1 >= 5000L ? class_368.class_369.field_2209 : class_368.class_369.field_2210;
    }
    public void method_1986(class_332 a0, Object a1, long a2) {
        a0.method_52706(null, class_2960.method_60656("toast/advancement"), 0, 0, (int) method_29049(), (int) method_29050());
    }
}
