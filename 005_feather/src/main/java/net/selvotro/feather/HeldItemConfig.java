/*
 * Configuration, filled from JSON by Gson, for an item drawn on a player: its slot name, a
 * translation, a rotation and a firstPerson flag. shouldRender decides this per player. "shield"
 * depends on the blocking test and a flag read from the client. Armor slot names map to indices
 * whose stack must be non-empty. Any other name never renders.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import net.minecraft.class_1657;
import net.minecraft.class_1839;
import net.minecraft.class_310;

public class HeldItemConfig {

    @SerializedName(value = "slot")
    public String slot;

    @SerializedName(value = "translate")
    public Translation translate;

    @SerializedName(value = "rotate")
    public Rotation rotate;

    @SerializedName(value = "firstPerson")
    public boolean firstPerson = true;

    /**
     * Armor names map from boots at 0 up to helmet at 3; any other name, "shield" included, gives
     * -1. A null slot throws NullPointerException, as a switch on a null String does.
     */
    public int getSlotIndex() {
        return switch (slot) {
            case "helmet" -> 3;
            case "chestplate" -> 2;
            case "leggings" -> 1;
            case "boots" -> 0;
            default -> -1;
        };
    }

    /**
     * Returns false at the first failing check: method_6115 is false, the method_6030 stack is
     * empty, that stack's item does not report class_1839.field_8949, or method_6014 is not
     * positive.
     */
    public boolean isBlocking(class_1657 player) {
        if (!player.method_6115() || player.method_6030().method_7960())
            return false;

        if (player.method_6030().method_7909().method_7853(player.method_6030()) != class_1839.field_8949)
            return false;

        return player.method_6014() > 0;
    }


    public boolean shouldRender(class_1657 player) {
        if (player == null)
            return false;

        if (slot.equals("shield")) {
            // For the shield, firstPerson must equal the flag read through class_310 and the
            // player must be blocking; the armor slot index is not used.
            return class_310.method_1551().field_1690.method_31044().method_31034() == firstPerson && isBlocking(player);
        }

        int slotIndex = getSlotIndex();
        if (slotIndex == -1)
            return false;

        return !HeldItemUtil.isEmpty(HeldItemUtil.getStack(player, slotIndex));
    }

    public static class Translation {
        @SerializedName(value = "x")
        public float x;
        @SerializedName(value = "y")
        public float y;
        @SerializedName(value = "z")
        public float z;

    }

    public static class Rotation {
        @SerializedName(value = "x")
        public float x;
        @SerializedName(value = "y")
        public float y;
        @SerializedName(value = "z")
        public float z;

    }
}
