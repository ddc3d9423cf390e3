package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Sent with LOAD_COSMETICS_SETTINGS. Gson writes the per-cosmetic settings under "settings" and
 * the equipped slug for each cosmetic type under "equipped".
 */
public class CosmeticsSettingsPacket implements CallTypeHolder {

    @SerializedName("settings")
    @NotNull
    private final Map<String, JsonObjectMap> cosmeticSettings;

    @SerializedName("equipped")
    @NotNull
    private final Map<CosmeticItem.CosmeticType, String> equippedCosmetics;

    public CosmeticsSettingsPacket(@NotNull Map<String, JsonObjectMap> cosmeticSettings, @NotNull Map<CosmeticItem.CosmeticType, String> equippedCosmetics) {
        // Both maps are stored as given.
        this.cosmeticSettings = cosmeticSettings;
        this.equippedCosmetics = equippedCosmetics;
    }

    @NotNull
    public Map<String, JsonObjectMap> getSettings() {
        return cosmeticSettings;
    }

    @NotNull
    public Map<CosmeticItem.CosmeticType, String> getEquipped() {
        return equippedCosmetics;
    }

    @Override
    public @NotNull PacketType getCallType() {
        return PacketType.LOAD_COSMETICS_SETTINGS;
    }
}
