/*
 * Update message holding an optional cosmetic with its settings and an optional map of equipped
 * cosmetics, each serialized by Gson under the names in its annotation. Either part may be null,
 * so one message can carry settings, equipment, both or neither, while the action type stays
 * fixed.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosmeticsUpdatePacket implements ActionProvider {

    @Nullable
    @SerializedName("settings")
    private final CosmeticEntry settings;

    @Nullable
    @SerializedName("equipped")
    private final EquippedMap equipped;

    public CosmeticsUpdatePacket(@Nullable CosmeticEntry settings, @Nullable EquippedMap equipped) {
        this.settings = settings;
        this.equipped = equipped;
    }

    @Nullable
    public CosmeticEntry getSettings() {
        return settings;
    }

    @Nullable
    public EquippedMap getEquipped() {
        return equipped;
    }

    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.UPDATE_COSMETICS;
    }

    /**
     * Pairs a cosmetic's identifier, sent as "cosmetic", with its settings map, sent as
     * "settings"; both are declared non-null.
     */
    public static class CosmeticEntry {

        @NotNull
        @SerializedName("cosmetic")
        private final String slug;

        @NotNull
        @SerializedName("settings")
        private final JsonMap cosmeticSettings;

        public CosmeticEntry(@NotNull String slug, @NotNull JsonMap cosmeticSettings) {
            this.slug = slug;
            this.cosmeticSettings = cosmeticSettings;
        }

        @NotNull
        public String getSlug() {
            return this.slug;
        }

        @NotNull
        public JsonMap getCosmeticSettings() {
            return this.cosmeticSettings;
        }
    }

    /**
     * A named HashMap subtype from cosmetic type to a string, adding no members of its own.
     */
    public static class EquippedMap extends HashMap<Cosmetic.CosmeticType, String> {
    }
}
