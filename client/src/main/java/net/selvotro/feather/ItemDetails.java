/*
 * Contract for an item view exposing emptiness, matching, rarity, amount, copying, naming, kind
 * and stat values. Two default methods build on these abstract getters. `getRarityColor` turns the
 * rarity into a ChatColor color, and `getDisplayName` trims brackets from the name and quotes
 * custom names.
 */
package net.selvotro.feather;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public interface ItemDetails {

    enum Rarity {
        COMMON,
        UNCOMMON,
        RARE,
        EPIC
    }

    enum ItemKind {
        AXE,
        PICKAXE,
        SHOVEL,
        HOE,
        BOOTS,
        LEGGINGS,
        CHESTPLATE,
        HELMET,
        SHEARS,
        OTHER(false);

        /**
         * Only OTHER is built with false. `shouldCompare` returns this flag.
         */
        final boolean compare;

        ItemKind() {
            this(true);
        }

        ItemKind(boolean compare) {
            this.compare = compare;
        }

        public boolean shouldCompare() {
            return this.compare;
        }
    }

    boolean interfaceIsEmpty();

    boolean interfaceMatches(@NotNull ItemDetails other);

    ItemDetails.Rarity interfaceGetRarity();

    default int getRarityColor() {
        // White remains for COMMON, for a null rarity, and whenever the chosen ChatColor has a
        // null color.
        int color = Color.WHITE.getRGB();

        ItemDetails.Rarity rarity = this.interfaceGetRarity();
        if (rarity == ItemDetails.Rarity.UNCOMMON) {
            color = ChatColor.YELLOW.color != null ? ChatColor.YELLOW.color : color;
        } else if (rarity == ItemDetails.Rarity.RARE) {
            color = ChatColor.AQUA.color != null ? ChatColor.AQUA.color : color;
        } else if (rarity == ItemDetails.Rarity.EPIC) {
            color = ChatColor.LIGHT_PURPLE.color != null ? ChatColor.LIGHT_PURPLE.color : color;
        }

        return color;
    }

    int interfaceGetAmount();

    ItemDetails getInterfaceCopy();

    String interfaceGetName();

    boolean interfaceHasCustomName();

    default String getDisplayName() {
        String name = interfaceGetName();
        // Each replacement removes at most one bracket, at the start and the end independently.
        // For example, "[Sword]" becomes "Sword", "[Sword" becomes "Sword", and with a custom name
        // "[Sword]" becomes "\"Sword\"".
        name = name.replaceFirst("^\\[", "");
        name = name.replaceFirst("]$", "");

        if (interfaceHasCustomName()) {
            return "\"" + name + "\"";
        }

        return name;
    }

    ItemDetails.ItemKind interfaceGetType();

    float interfaceGetAttack();

    int interfaceGetDurability();

    /**
     * Protection, toughness and harvest speed take a kind argument, unlike attack and attack
     * speed.
     */
    float interfaceGetProtection(ItemDetails.ItemKind kind);

    float interfaceGetToughness(ItemDetails.ItemKind kind);

    float interfaceGetHarvestSpeed(ItemDetails.ItemKind kind);

    float interfaceGetAttackSpeed();

}
