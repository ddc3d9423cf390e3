/*
 * Describes an item through accessors that implementations supply, and derives two values for
 * display from them. One is a text color chosen by rarity, and the other is a name with its
 * brackets stripped, quoted when it is custom. ItemType marks whether a kind of item takes part in
 * comparisons.
 */
package net.selvotro.feather;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public interface ItemData {
    boolean interfaceIsEmpty();

    boolean interfaceMatches(@NotNull ItemData itemData);

    ItemData.Rarity interfaceGetRarity();

    /**
     * Starts at white and changes only for UNCOMMON, RARE and EPIC. COMMON stays white, and a null
     * ChatColor color also falls back to white.
     */
    default int getRarityColor() {
        int color = Color.WHITE.getRGB();
        ItemData.Rarity rarity = this.interfaceGetRarity();
        if (rarity == ItemData.Rarity.UNCOMMON) {
            color = ChatColor.YELLOW.color != null ? ChatColor.YELLOW.color : color;
        } else if (rarity == ItemData.Rarity.RARE) {
            color = ChatColor.AQUA.color != null ? ChatColor.AQUA.color : color;
        } else if (rarity == ItemData.Rarity.EPIC) {
            color = ChatColor.LIGHT_PURPLE.color != null ? ChatColor.LIGHT_PURPLE.color : color;
        }

        return color;
    }

    int interfaceGetAmount();

    ItemData getInterfaceCopy();

    String interfaceGetName();

    boolean interfaceHasCustomName();

    default String getDisplayName() {
        // Removes one leading '[' and one trailing ']', so "[Stick]" becomes "Stick". With a
        // custom name the result is "\"Stick\"" instead.
        String name = this.interfaceGetName().replaceFirst("^\\[", "").replaceFirst("]$", "");
        if (this.interfaceHasCustomName()) {
            return '"' + name + '"';
        } else {
            return name;
        }
    }

    ItemData.ItemType interfaceGetType();

    float interfaceGetAttack();

    int interfaceGetDurability();

    float interfaceGetProtection(ItemData.ItemType type);

    float interfaceGetToughness(ItemData.ItemType type);

    float interfaceGetHarvestSpeed(ItemData.ItemType type);

    float interfaceGetAttackSpeed();

    public static enum Rarity {
        COMMON,
        UNCOMMON,
        RARE,
        EPIC;

        private Rarity() {
        }
    }

    public static enum ItemType {
        AXE,
        PICKAXE,
        SHOVEL,
        HOE,
        BOOTS,
        LEGGINGS,
        CHESTPLATE,
        HELMET,
        SHEARS,
        /**
         * OTHER is the only type whose compare flag is false. Every other constant uses the
         * no-argument constructor, which sets the flag to true.
         */
        OTHER(false);

        final boolean compare;

        private ItemType() {
            this.compare = true;
        }

        private ItemType(boolean compare) {
            this.compare = compare;
        }

        public boolean shouldCompare() {
            return this.compare;
        }
    }
}
