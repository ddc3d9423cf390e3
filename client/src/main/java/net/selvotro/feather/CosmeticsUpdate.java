/*
 * Message object for an "update cosmetics" action, with its fields mapped by Gson to the JSON keys
 * "settings" and "equipped". Either part may be null, so a single update can carry one cosmetic's
 * settings, a slot assignment, both, or neither. getAction always reports
 * MessageType.UPDATE_COSMETICS.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosmeticsUpdate implements ActionProvider {
    @SerializedName("settings")
    @Nullable
    private final EquippedCosmetic settings;

    @SerializedName("equipped")
    @Nullable
    private final EquippedSlots equipped;

    public CosmeticsUpdate(
            @Nullable EquippedCosmetic settings, @Nullable EquippedSlots equipped) {
        this.settings = settings;
        this.equipped = equipped;
    }

    @Nullable
    public EquippedCosmetic getSettings() {
        return settings;
    }

    @Nullable
    public EquippedSlots getEquipped() {
        return equipped;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.UPDATE_COSMETICS;
    }

    /**
     * One cosmetic with its settings, serialized under the keys "cosmetic" and "settings".
     */
    public static class EquippedCosmetic {

        @SerializedName("cosmetic")
        @NotNull
        private final String cosmetic;

        @SerializedName("settings")
        @NotNull
        private final JsonObjectMap settings;

        public EquippedCosmetic(
                @NotNull String cosmetic, @NotNull JsonObjectMap settings) {
            this.cosmetic = cosmetic;
            this.settings = settings;
        }

        /**
         * Returns the value stored in the "cosmetic" field.
         */
        @NotNull
        public String getSlug() {
            return this.cosmetic;
        }

        @NotNull
        public JsonObjectMap getSettings() {
            return this.settings;
        }
    }

    /**
     * Maps each cosmetic type to a single string; as with any HashMap, putting the same type again
     * replaces the earlier value.
     */
    public static class EquippedSlots
            extends HashMap<Cosmetic.CosmeticType, String> {
    }

}
