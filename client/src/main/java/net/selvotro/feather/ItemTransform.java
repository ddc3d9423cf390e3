package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import net.minecraft.class_1657;
import net.minecraft.class_1839;
import net.minecraft.class_310;

public class ItemTransform {

    @SerializedName("slot")
    public String slot;

    @SerializedName("translate")
    public Translation translate;

    @SerializedName("rotate")
    public Rotation rotate;

    /**
     * Defaults to true when the JSON omits the key, because the field initializer runs when the
     * object is constructed.
     */
    @SerializedName("firstPerson")
    public boolean firstPerson = true;

    /**
     * Returns the armor slot index of this transform's slot
     * (0, 1, 2, 3 = boots, leggings, chestplate, helmet), or -1 if it has none.
     */
    public int getSlotIndex() {
        // A null slot makes this switch throw NullPointerException.
        return switch (this.slot) {
            case "helmet" -> 3;
            case "chestplate" -> 2;
            case "leggings" -> 1;
            case "boots" -> 0;
            // "shield" and unknown slots have no armor slot
            default -> -1;
        };
    }

    public boolean canBlock(class_1657 player) {
        //not using an item
        if (!player.method_6115() || player.method_6030().method_7960()) {
            return false;
        }

        //can't block something you can't block with
        if (player.method_6030().method_7909().method_7853(player.method_6030()) != class_1839.field_8949) {
            return false;
        }

        // Also requires method_6014() to be positive before blocking is reported.
        if (player.method_6014() <= 0) {
            return false;
        }

        return true;
    }

    public boolean isApplicable(class_1657 player) {
        //not applicable without a player
        if (player == null) {
            return false;
        }

        //for shields: applicable while blocking, if the first-person perspective matches the `firstPerson` flag
        if (this.slot.equals("shield")) {
            return class_310.method_1551().field_1690.method_31044().method_31034() == this.firstPerson && this.canBlock(player);
        }

        //armor slots
        int slotIndex = this.getSlotIndex();
        // Any slot other than the four armor names and "shield" never applies.
        if (slotIndex == -1) {
            return false;
        }
        //can't apply transform if the thing it's applying to doesn't exist
        return !GameAccessUtil.isEmpty(GameAccessUtil.getArmorStack(player, slotIndex));
    }

    /**
     * Translation and Rotation are plain float triples, and axes missing from the JSON stay 0.
     */
    public static class Translation {

        @SerializedName("x")
        public float x;

        @SerializedName("y")
        public float y;

        @SerializedName("z")
        public float z;

    }

    public static class Rotation {

        @SerializedName("x")
        public float x;

        @SerializedName("y")
        public float y;

        @SerializedName("z")
        public float z;

    }
}
