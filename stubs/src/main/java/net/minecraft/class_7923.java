// Stand-in for the game class net.minecraft.class_7923 (intermediary name): a plain placeholder with only the members the client code uses; no game logic.
// The status effect registry holds the effects the client names (class_1294), under their ids, in that order.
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
        class_6880<?>[] effects = {class_1294.field_38092, class_1294.field_5899, class_1294.field_5902, class_1294.field_5903,
                class_1294.field_5904, class_1294.field_5909, class_1294.field_5919, class_1294.field_5920, class_1294.field_5924,
                class_1294.field_5925};
        String[] names = {"darkness", "poison", "levitation", "hunger", "speed", "slowness", "blindness", "wither", "regeneration",
                "night_vision"};
        for (int i = 0; i < effects.length; i++) {
            class_2378.method_10230(field_41174, class_2960.method_60656(names[i]), (class_1291) effects[i].comp_349());
        }
    }
}
