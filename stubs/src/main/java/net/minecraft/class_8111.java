// Stand-in for the game class net.minecraft.class_8111 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_8111 {
    // Damage-type registry keys, under the game's ids.
    public static class_5321 field_42335 = new class_5321<>(class_2960.method_60656("in_fire"));
    public static class_5321 field_42337 = new class_5321<>(class_2960.method_60656("on_fire"));
    public static class_5321 field_42338 = new class_5321<>(class_2960.method_60656("lava"));
}
