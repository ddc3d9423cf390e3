// Stand-in for the game class net.minecraft.class_1799 (intermediary name), a stack of items: a plain stand-in written
// from the client's uses of it; it holds its item, count (empty without an item or count) and damage; no game logic.
package net.minecraft;

import java.util.List;
import java.util.Optional;
import java.util.function.BiConsumer;

public class class_1799 {
    // Its packet codecs, as the game's: the count (0 for the empty stack, and nothing after it), the item's raw id in the
    // item registry, then its component changes (none here: no added, no removed); the untrusted one (field_58141)
    // has the same form, its changes delimited, which none are.
    public static class_9139<class_9129, class_1799> field_48349 = class_9139.method_56438((stack, buffer) -> {
        buffer.method_10804(stack.method_7947());
        if (!stack.method_7960()) {
            buffer.method_10804(class_7923.field_41178.method_10206(stack.method_7909()));
            buffer.method_10804(0);
            buffer.method_10804(0);
        }
    }, buffer -> {
        int count = buffer.method_10816();
        if (count <= 0) return class_1799.field_8037;
        class_1792 item = class_7923.field_41178.method_40265(buffer.method_10816()).orElseThrow().comp_349();
        if (buffer.method_10816() != 0 || buffer.method_10816() != 0) throw new io.netty.handler.codec.DecoderException("component changes are not held here");
        return new class_1799(item, count);
    });
    public static class_9139<class_9129, class_1799> field_58141 = field_48349;
    public static class_1799 field_8037 = new class_1799();
    private final class_1792 field_8038;
    private int field_8031;
    // The damage it has taken.
    private int damage;
    public class_1799() { this((class_1792) null, 0); }
    public class_1799(class_1792 a) { this(a, 1); }
    public class_1799(class_6880<class_1792> a) { this((class_1792) null, 0); }
    public class_1799(class_1792 a0, int a1) {
        this.field_8038 = a0;
        this.field_8031 = a1;
    }
    // Whether two stacks hold the same item and components (its own components and damage), the count aside; two empty
    // stacks are alike, as the game compares them.
    public static boolean method_31577(class_1799 a0, class_1799 a1) {
        return a0.method_7909() == a1.method_7909() && (a0.method_7960() && a1.method_7960() || a0.components.equals(a1.components) && a0.damage == a1.damage);
    }
    // Whether two stacks are equal: the same count, item and components.
    public static boolean method_7973(class_1799 a0, class_1799 a1) { return a0 == a1 || a0.method_7947() == a1.method_7947() && method_31577(a0, a1); }
    public boolean method_31574(Object a) { return !method_7960() && field_8038 == a; }
    public Optional<class_5632> method_32347() { return Optional.empty(); }
    // A copy of it with that count: its item, its own components and its damage.
    public class_1799 method_46651(int a) {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(field_8038, a);
        copy.components.putAll(components);
        copy.damage = damage;
        return copy;
    }
    // Used up by that many, unless by a player in creative.
    public void method_57008(int a0, class_1309 a1) {
        if (!(a1 instanceof class_1657 player && player.method_68878())) {
            method_7934(a0);
        }
    }
    public Object method_57353() { return null; }
    // Its attribute modifiers for the slot: a worn piece's armor and toughness, added, in the slot it is worn in; a weapon's
    // attack damage and speed, added, in the main hand (under the game's base modifier ids).
    public void method_57354(class_1304 a0, BiConsumer<class_6880<class_1320>, class_1322> a1) {
        if (!method_7960() && field_8038.slot == a0) {
            class_2960 id = class_2960.method_60654("armor." + a0.method_5923());
            a1.accept(class_5134.field_23724, new class_1322(id, field_8038.armor, class_1322.class_1323.field_6328));
            a1.accept(class_5134.field_23725, new class_1322(id, field_8038.toughness, class_1322.class_1323.field_6328));
        }
        if (!method_7960() && a0 == class_1304.field_6173 && (field_8038.attackDamage != 0 || field_8038.attackSpeed != 0)) {
            a1.accept(class_5134.field_23721, new class_1322(class_2960.method_60656("base_attack_damage"), field_8038.attackDamage, class_1322.class_1323.field_6328));
            a1.accept(class_5134.field_23723, new class_1322(class_2960.method_60656("base_attack_speed"), field_8038.attackSpeed, class_1322.class_1323.field_6328));
        }
    }
    // The stack's data components, by type: its own, over its item's.
    private final java.util.Map<Object, Object> components = new java.util.LinkedHashMap<>();
    public void method_57379(Object a0, Object a1) { components.put(a0, a1); }
    public void method_57381(class_9331<class_8053> a) {}
    public boolean method_57826(Object a) { return components.containsKey(a) || method_7909().method_57347().method_57832(a); }
    public class_1844 method_58657() { return null; }
    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> type) { return (T) (components.containsKey(type) ? components.get(type) : method_7909().method_57347().components.get(type)); }
    @SuppressWarnings("unchecked")
    public <T> T method_58695(class_9331<? extends T> type, T fallback) { return method_57826(type) ? method_58694(type) : fallback; }
    // What follows its hit on an enemy: its item's (the wear it takes is the server's).
    public void method_59979(class_1309 a0, class_1309 a1) { method_7909().method_59978(this, a0, a1); }
    public class_2561 method_63015() { return method_7960() ? class_2561.method_43470("") : class_2561.method_43471(field_8038.method_7876()); }
    public void method_71012(int a0, class_746 a1, class_1268 a2) {}
    public class_1282 method_75220(class_1309 a0, java.util.function.Supplier<class_1282> a1) { return a1.get(); } // the damage its attacker deals: the default given
    // Its item: the air item while it is empty, as the game answers.
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : field_8038; }
    // The tooltip's lines: the stack's name, then the lines its data components add.
    public List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
        List<class_2561> lines = new java.util.ArrayList<>();
        lines.add(method_63015());
        for (Object component : components.values()) {
            if (component instanceof class_9299 appender) {
                appender.method_57409(context, lines::add, type, null);
            }
        }
        return lines;
    }
    // Its use, the end of its use and its use time: its item's.
    public class_1269 method_7913(class_1937 a0, class_1657 a1, class_1268 a2) { return method_7909().method_7836(a0, a1, a2); }
    public class_1799 method_7910(class_1937 a0, class_1309 a1) { return method_7909().method_7861(this, a0, a1); }
    public int method_7919() { return damage; }
    public boolean method_7923() { return false; }
    public float method_7924(class_2680 a) { return 0.0F; }
    // Its rarity: its item's.
    public class_1814 method_7932() { return method_7909().rarity; }
    public void method_7934(int a) { field_8031 -= a; }
    public int method_7935(class_1309 a) { return method_7909().method_7881(this, a); }
    public int method_7936() { return method_7960() ? 0 : field_8038.maxDamage; } // its max damage: its item's durability
    public void method_7939(int a) { field_8031 = a; }
    public boolean method_7942() { return false; }
    public int method_7947() { return method_7960() ? 0 : field_8031; }
    public int method_7914() { return 0; }
    public class_2561 method_7954() { return class_2561.method_43470("[").method_10852(method_7964()).method_27693("]"); } // the name in brackets, as the game shows it to hover
    public boolean method_7958() { return false; }
    public boolean method_7960() { return field_8038 == null || field_8031 <= 0; }
    public boolean method_7963() { return method_7936() > 0; } // damageable while it has a durability
    public class_2561 method_7964() { return method_63015(); }
    public class_1799 method_7972() { return method_46651(field_8031); }
    public void method_7974(int a) { damage = a; }
    public class_1839 method_7976() { return null; }
    // Its hit on an enemy: its item's; whether it is a weapon (one with attack damage).
    public boolean method_7979(class_1309 a0, class_1309 a1) {
        method_7909().method_7873(this, a0, a1);
        return method_7909().attackDamage != 0;
    }
    public boolean method_7986() { return method_7963() && damage > 0; }
}
