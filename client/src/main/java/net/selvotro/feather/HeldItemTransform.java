/*
 * Holds a Gson-mapped held-item transform entry (slot name, translation, rotation and a
 * first-person flag) and decides whether it applies to a player. A shield entry needs a matching
 * perspective and passing use checks; an armor entry needs a non-empty inventory stack at the
 * mapped index.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1839;
import net.minecraft.class_310;

public class HeldItemTransform {
    @SerializedName(value = "slot")
    public String slot;

    @SerializedName(value = "translate")
    public Vector3Transform translate;

    @SerializedName(value = "rotate")
    public Rotation rotate;

    @SerializedName(value = "firstPerson")
    public boolean firstPerson = true;

    // armor inventory index of the configured slot, -1 if it is not an armor slot
    public int getSlotIndex() {
        // slot must be non-null: switching on a null String throws NullPointerException, and so
        // does the equals call in shouldRender.
        switch (slot) {
            case "helmet":
                return 3;
            case "chestplate":
                return 2;
            case "leggings":
                return 1;
            case "boots":
                return 0;
            default:
                return -1;
        }
    }

    public boolean isUsingShieldItem(class_1657 player) {
        // method_6030 is checked for emptiness before its item is inspected; every other case
        // returns false.
        if (player.method_6115() && !player.method_6030().method_7960()) {
            class_1792 item = player.method_6030().method_7909();
            if (item.method_7853(player.method_6030()) != class_1839.field_8949) {
                return false;
            } else {
                return player.method_6014() > 0;
            }
        } else {
            return false;
        }
    }

    public boolean shouldRender(class_1657 player) {
        if (player == null) return false;
        // A shield entry applies only when the isFirstPerson value equals firstPerson, so each
        // entry covers one perspective.
        if (slot.equals("shield")) {
            boolean isFirstPerson = class_310.method_1551().field_1690.method_31044().method_31034();
            return isFirstPerson == firstPerson && isUsingShieldItem(player);
        }
        int slotIndex = getSlotIndex();
        // Slot names that are neither shield nor an armor name never render.
        if (slotIndex == -1) return false;
        return !MinecraftAccess.isStackEmpty(MinecraftAccess.getInventoryStack(player, slotIndex));
    }

    public static class Rotation {
        @SerializedName(value = "x")
        public float x;

        @SerializedName(value = "y")
        public float y;

        @SerializedName(value = "z")
        public float z;
    }

    public static class Vector3Transform {
        @SerializedName(value = "x")
        public float x;

        @SerializedName(value = "y")
        public float y;

        @SerializedName(value = "z")
        public float z;
    }
}
