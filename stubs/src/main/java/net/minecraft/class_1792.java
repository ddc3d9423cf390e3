// Stand-in for the game class net.minecraft.class_1792 (intermediary name), an item: a plain stand-in written from the
// client's uses of it; its translation key comes from its id in the item registry; no game logic.
package net.minecraft;

public class class_1792 {
    // The armor points and toughness it gives worn (armor items), in the slot it is worn in, and its durability (0: none).
    int armor;
    int toughness;
    class_1304 slot;
    // The attack damage and attack speed it adds held in the main hand (weapons; 0: none).
    double attackDamage;
    double attackSpeed;
    // Its rarity (common unless the game gives it another) and the damage it takes before it breaks (0: it takes none).
    class_1814 rarity = class_1814.field_8906;
    int maxDamage;
    public class_1792(class_1792.class_1793 a) {}
    public static int method_7880(class_1792 a) { return 0; }
    // Its data components: those class_1802 gives it.
    private final class_9323 components = new class_9323();
    public class_9323 method_57347() { return components; }
    // Its hit on an enemy (the target, by the attacker), and what follows it: a plain item's do nothing.
    public void method_7873(class_1799 a0, class_1309 a1, class_1309 a2) {}
    public void method_59978(class_1799 a0, class_1309 a1, class_1309 a2) {}
    public float method_58404(class_1799 a0, Object a1) { return 0.0F; }
    public boolean method_58405(class_1799 a0, Object a1) { return false; }
    public class_1044 method_63680() { return null; }
    public boolean method_7838(class_1799 a) { return false; }
    public Object method_7853(Object a) { return null; }
    public class_1799 method_7854() { return new class_1799(this); } // a new stack of it
    // Its use on a block (the item's own use; a plain item has none).
    public class_1269 method_7884(class_1838 a) { return class_1269.field_5811; }
    public String method_7876() { class_2960 id = class_7923.field_41178.method_10221(this); return id == null ? "item.unregistered" : id.method_42093("item"); }
    // Its use (a right click with it held), the end of its use and its use time, as the game's: a consumable's (its
    // consumable component's, class_10124); an item without one has none (a pass, the stack as it was, no time).
    public class_1269 method_7836(class_1937 a0, class_1657 a1, class_1268 a2) {
        class_1799 stack = a1.method_5998(a2);
        class_10124 consumable = stack.method_58694(class_9334.field_53964);
        return consumable == null ? class_1269.field_5811 : consumable.method_62845(a1, stack, a2);
    }
    public class_1799 method_7861(class_1799 a0, class_1937 a1, class_1309 a2) {
        class_10124 consumable = a0.method_58694(class_9334.field_53964);
        return consumable == null ? a0 : consumable.method_62847(a1, a2, a0);
    }
    public int method_7881(class_1799 a0, class_1309 a1) {
        class_10124 consumable = a0.method_58694(class_9334.field_53964);
        return consumable == null ? 0 : consumable.method_62841();
    }
    public boolean method_7886(class_1799 a) { return false; }

    public static class class_1793 {
        // Its translation key's prefix: the item's, or the block's.
        public class_1792.class_1793 method_63687() { return this; }
        public class_1792.class_1793 method_63685() { return this; }
    }

    public static class class_9635 {
    }
}
