/*
 * Carries cosmetic settings keyed by string, plus the equipped cosmetic for each cosmetic type,
 * under the JSON names settings and equipped. It reports itself as a LOAD_COSMETICS_SETTINGS
 * message.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CosmeticsSettingsPacket implements ActionProvider {
    @SerializedName("settings")
    @NotNull
    private final Map<String, JsonMap> settings;

    @SerializedName("equipped")
    @NotNull
    private final Map<Cosmetic.CosmeticType, String> equipped;

    /**
     * The maps are stored as given with no copy, so later changes to them show through the
     * getters.
     */
    public CosmeticsSettingsPacket(@NotNull Map<String, JsonMap> settings, @NotNull Map<Cosmetic.CosmeticType, String> equipped) {
        this.settings = settings;
        this.equipped = equipped;
    }

    @NotNull
    public Map<String, JsonMap> getSettings() {
        return this.settings;
    }

    @NotNull
    public Map<Cosmetic.CosmeticType, String> getEquipped() {
        return this.equipped;
    }

    @Override
    @NotNull
    public MessageType getAction() {
        return MessageType.LOAD_COSMETICS_SETTINGS;
    }
}
