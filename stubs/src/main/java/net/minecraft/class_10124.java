// Stand-in for the game class net.minecraft.class_10124 (intermediary name), an item's consumable component: a plain stand-in
// holding its consume time and use action, consumed as the game's (its sounds, particles and consume effects aside).
package net.minecraft;

public class class_10124 {
    private final float consumeSeconds;
    private final class_1839 useAction;
    public class_10124(float consumeSeconds, class_1839 useAction) {
        this.consumeSeconds = consumeSeconds;
        this.useAction = useAction;
    }
    public class_1839 comp_3086() { return useAction; }
    public int method_62841() { return (int) (consumeSeconds * 20.0F); }
    public void method_62843(Object a0, class_1309 a1, class_1799 a2, int a3) {}
    // Whether the user may consume it: a player eats a food while it may (class_1657.method_7332); anything else may.
    public boolean method_62844(class_1309 a0, class_1799 a1) {
        class_4174 food = a1.method_58694(class_9334.field_50075);
        return food == null || !(a0 instanceof class_1657 player) || player.method_7332(food.comp_2493());
    }
    // Its use: refused (a failure) where it may not be consumed; with a consume time the user starts using it, else it is
    // consumed at once (a success).
    public class_1269 method_62845(class_1309 a0, class_1799 a1, class_1268 a2) {
        if (!method_62844(a0, a1)) {
            return class_1269.field_5814;
        }
        if (method_62841() > 0) {
            a0.method_6019(a2);
        } else {
            method_62847(a0.method_73183(), a0, a1);
        }
        return class_1269.field_5812;
    }
    // Its consumption: a player eats the food (its nutrition and saturation, class_1702.method_7585), and the stack is used
    // up by one (not in creative).
    public class_1799 method_62847(class_1937 a0, class_1309 a1, class_1799 a2) {
        class_4174 food = a2.method_58694(class_9334.field_50075);
        if (food != null && a1 instanceof class_1657 player) {
            player.method_7344().method_7585(food.comp_2491(), food.comp_2492());
        }
        a2.method_57008(1, a1);
        return a2;
    }
}
