package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Both parts are nullable, so one packet can carry only a settings change, only equipped slots, or
 * both.
 */
public class UpdateCosmeticsPacket implements ActionProvider {

    @SerializedName("settings")
    @Nullable
    private final CosmeticEntry settings;

    @SerializedName("equipped")
    @Nullable
    private final EquippedCosmeticsMap equipped;

    public UpdateCosmeticsPacket(@Nullable CosmeticEntry settings, @Nullable EquippedCosmeticsMap equipped) {
        this.settings = settings;
        this.equipped = equipped;
    }

    @Nullable
    public CosmeticEntry getSettings() {
        return settings;
    }

    @Nullable
    public EquippedCosmeticsMap getEquipped() {
        return equipped;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.UPDATE_COSMETICS;
    }

    /**
     * One cosmetic's settings. The slug is serialized under "cosmetic", not "slug".
     */
    public static class CosmeticEntry {

        @SerializedName("cosmetic")
        @NotNull
        private final String slug;

        @SerializedName("settings")
        @NotNull
        private final JsonObjectMap settings;

        public CosmeticEntry(@NotNull String slug, @NotNull JsonObjectMap settings) {
            this.slug = slug;
            this.settings = settings;
        }

        @NotNull
        public String getSlug() {
            return slug;
        }

        @NotNull
        public JsonObjectMap getSettings() {
            return settings;
        }
    }

    /**
     * Its type arguments are fixed in the superclass, so reflection on this field type still
     * yields the key and value types.
     */
    public static class EquippedCosmeticsMap extends HashMap<CosmeticItem.CosmeticType, String> {
    }
}
