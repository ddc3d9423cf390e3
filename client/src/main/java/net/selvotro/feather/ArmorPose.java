/*
 * Gson-mapped pose entry that names an armor slot or the shield and decides, for a given player,
 * whether it applies. The translate and rotate offsets are carried as plain data.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import net.minecraft.class_1657;
import net.minecraft.class_1839;
import net.minecraft.class_310;

public class ArmorPose {
    @SerializedName("slot")
    public String slot;

    @SerializedName("translate")
    public Translation translate;

    @SerializedName("rotate")
    public Rotation rotate;

    @SerializedName("firstPerson")
    public boolean firstPerson = true;

    /**
     * Returns -1 for "shield" and for any unknown slot name, and appliesTo treats -1 as not
     * applicable.
     */
    public int getSlotIndex() {
        // Armor slot indices: boots 0, leggings 1, chestplate 2, helmet 3
        return switch (this.slot) {
            case "helmet" -> 3;
            case "chestplate" -> 2;
            case "leggings" -> 1;
            case "boots" -> 0;
            default -> -1; // anything else is invalid
        };
    }

    /**
     * True only when method_6115 holds, the stack from method_6030 is not empty, its item's
     * method_7853 result equals class_1839.field_8949, and method_6014 is positive.
     */
    public boolean isBlocking(class_1657 player) {
        if (player.method_6115() && !player.method_6030().method_7960()) {
            if (player.method_6030().method_7909().method_7853(player.method_6030()) != class_1839.field_8949) {
                return false;
            }
            return player.method_6014() > 0;
        }
        return false;
    }

    public boolean appliesTo(class_1657 player) {
        if (player == null) return false;

        // The shield pose applies while blocking in the matching perspective
        if (this.slot.equals("shield")) {
            class_310 mc = class_310.method_1551();
            // firstPerson defaults to true, so a shield entry without that field matches only
            // while method_31034 returns true.
            return mc.field_1690.method_31044().method_31034() == this.firstPerson && this.isBlocking(player);
        }

        int i = this.getSlotIndex();

        if (i == -1) return false;

        // Ensure the slot isn't empty.
        return !GameAccess.isItemEmpty(GameAccess.getPlayerStack(player, i));
    }

    public static class Translation {
        @SerializedName("x")
        public float offsetX;

        @SerializedName("y")
        public float offsetY;

        @SerializedName("z")
        public float offsetZ;
    }

    public static class Rotation {
        @SerializedName("x")
        public float angleX;

        @SerializedName("y")
        public float angleY;

        @SerializedName("z")
        public float angleZ;
    }
}
