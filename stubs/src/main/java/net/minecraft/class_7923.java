// Stand-in for the game class net.minecraft.class_7923 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
// The status effect registry holds the game's effects by name, in the game's order (plain effects, no behaviour).
package net.minecraft;

public class class_7923 {
    public static class_2378<class_3610> field_41173 = new class_2378<>();
    public static class_2378<class_1291> field_41174 = new class_2378<>();
    public static class_2378<class_2248> field_41175 = new class_2378<>();
    public static class_2378<class_1299> field_41177 = new class_2378<>();
    public static class_2378<class_1792> field_41178 = new class_2378<>();
    public static class_2378<class_1842> field_41179 = new class_2378<>();
    public static Iterable<?> field_41181;
    public static class_2378<class_9331<?>> field_49658 = new class_2378<>();

    static {
        for (String effect : new String[] {"speed", "slowness", "haste", "mining_fatigue", "strength", "instant_health",
                "instant_damage", "jump_boost", "nausea", "regeneration", "resistance", "fire_resistance", "water_breathing",
                "invisibility", "blindness", "night_vision", "hunger", "weakness", "poison", "wither", "health_boost",
                "absorption", "saturation", "glowing", "levitation", "luck", "unluck", "slow_falling", "conduit_power",
                "dolphins_grace", "bad_omen", "hero_of_the_village", "darkness"}) {
            class_2378.method_10230(field_41174, class_2960.method_60656(effect), new class_1291());
        }
    }
}
