// Stand-in for the game class net.minecraft.class_7924 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
package net.minecraft;

public class class_7924 {
    // The registries' keys: the dimensions', the biomes', the dimension types' and the damage types'.
    public static final class_5321 field_41224 = new class_5321<>(class_2960.method_60656("dimension"));
    public static final class_5321 field_41236 = new class_5321<>(class_2960.method_60656("worldgen/biome"));
    public static final class_5321 field_41241 = new class_5321<>(class_2960.method_60656("dimension_type"));
    public static final class_5321 field_42534 = new class_5321<>(class_2960.method_60656("damage_type"));
}
