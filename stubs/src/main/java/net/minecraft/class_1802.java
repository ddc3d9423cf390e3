// Stand-in for the game class net.minecraft.class_1802 (intermediary name), the game's items: a plain stand-in written from
// the client's uses of it; of the items the client names, those the host's player holds or wears (and air) and the diamond
// (the partner server's badge in the server list) are made and registered under their ids, the diamond pieces with their
// durability and equippable component, the diamond sword with its attack modifiers and durability, the golden apple with its
// food; no game logic.
package net.minecraft;

public class class_1802 {
    public static class_1792 field_20412;
    public static class_1792 field_27070;
    public static class_1792 field_49814;
    public static class_1792 field_8050;
    public static class_1792 field_8058;
    public static class_1792 field_8087;
    public static class_1792 field_8102;
    public static class_1792 field_8103;
    public static class_1792 field_8107;
    public static class_1792 field_8150;
    public static class_1792 field_8153;
    public static class_1792 field_8162;
    public static class_1792 field_8213;
    public static class_1792 field_8255;
    public static class_1792 field_8268;
    public static class_1792 field_8271;
    public static class_1792 field_8285;
    public static class_1792 field_8287;
    public static class_1792 field_8288;
    public static class_1792 field_8301;
    public static class_1792 field_8348;
    public static class_1792 field_8350;
    public static class_1792 field_8367;
    public static class_1792 field_8371;
    public static class_1792 field_8380;
    public static class_1792 field_8397;
    public static class_1792 field_8398;
    public static class_1792 field_8399;
    public static class_1792 field_8403;
    public static class_1792 field_8428;
    public static class_1792 field_8436;
    public static class_1792 field_8451;
    public static class_1792 field_8461;
    public static class_1792 field_8463;
    public static class_1792 field_8477;
    public static class_1792 field_8520;
    public static class_1792 field_8523;
    public static class_1792 field_8545;
    public static class_1792 field_8547;
    public static class_1792 field_8548;
    public static class_1792 field_8574;
    public static class_1792 field_8584;
    public static class_1792 field_8600;
    public static class_1792 field_8620;
    public static class_1792 field_8627;
    public static class_1792 field_8634;
    public static class_1792 field_8676;
    public static class_1792 field_8695;
    public static class_1792 field_8722;
    public static class_1792 field_8775;
    public static class_1792 field_8786;
    public static class_1792 field_8801;
    public static class_1792 field_8802;
    public static class_1792 field_8805;
    public static class_1792 field_8816;
    public static class_1792 field_8829;
    public static class_1792 field_8833;

    static {
        field_8162 = register("air");
        field_8802 = register("diamond_sword");
        field_8255 = register("shield"); field_8255.maxDamage = 336; // the shield, taking 336 damage as the game's
        field_8833 = register("elytra");
        field_8545 = register("shulker_box");
        field_8107 = register("arrow");
        field_8463 = register("golden_apple");
        field_8634 = register("ender_pearl");
        field_8288 = register("totem_of_undying");
        field_8436 = class_2378.method_10230(class_7923.field_41178, class_2960.method_60654("splash_potion"), new class_1828(new class_1792.class_1793())); // the splash potion MCPVP's payloads carry
        field_8805 = register("diamond_helmet");
        field_8058 = register("diamond_chestplate");
        field_8348 = register("diamond_leggings");
        field_8285 = register("diamond_boots");
        field_8301 = class_2378.method_10230(class_7923.field_41178, class_2960.method_60654("end_crystal"), new class_1774(new class_1792.class_1793())); // the end crystals the player holds
        field_8477 = register("diamond");
        field_49814 = class_2378.method_10230(class_7923.field_41178, class_2960.method_60654("mace"), new class_9362(new class_1792.class_1793())); // the mace
        armor(field_8805, class_1304.field_6169, 3, 363);
        armor(field_8058, class_1304.field_6174, 8, 528);
        armor(field_8348, class_1304.field_6172, 6, 495);
        armor(field_8285, class_1304.field_6166, 3, 429);
        // The diamond sword, as the game makes it: 6 attack damage over the base 1 and 2.4 attack speed under the base 4 in
        // the main hand, taking 1561 damage.
        field_8802.attackDamage = 6;
        field_8802.attackSpeed = -2.4;
        field_8802.maxDamage = 1561;
        field_8463.method_57347().components.put(class_9334.field_50075, new class_4174(4, 9.6F, true)); // a golden apple: 4 food, 9.6 saturation, always edible
        field_8463.method_57347().components.put(class_9334.field_53964, new class_10124(1.6F, class_1839.field_8950)); // eaten as a food is: in 1.6 seconds
        // As the game makes them: the golden apple rare, the elytra taking 432 damage.
        field_8463.rarity = class_1814.field_8903;
        field_8833.maxDamage = 432;
    }
    // A diamond piece: its armor points in its slot, a diamond piece's toughness (2), its durability, and its equippable
    // component (its slot, the diamond equipment asset).
    private static void armor(class_1792 item, class_1304 slot, int armor, int durability) {
        item.armor = armor;
        item.toughness = 2;
        item.slot = slot;
        item.maxDamage = durability;
        item.method_57347().components.put(class_9334.field_54196, new class_10192(slot, java.util.Optional.of(class_10191.field_54138)));
    }
    private static class_1792 register(String path) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60654(path), new class_1792(new class_1792.class_1793()));
    }
}
