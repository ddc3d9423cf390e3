/*
 * Holds cosmetic settings and equipped items, read by Gson from the settings and equipped keys, as
 * an action payload tagged with the load-cosmetics-settings message type.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class CosmeticsSettings implements ActionProvider {

    @SerializedName("settings")
    @NotNull
    private final Map<String, JsonObjectMap> settings;

    @SerializedName("equipped")
    @NotNull
    private final Map<Cosmetic.CosmeticType, String> equippedItems;

    public CosmeticsSettings(@NotNull Map<String, JsonObjectMap> settings, @NotNull Map<Cosmetic.CosmeticType, String> equippedItems) {
        this.settings = settings;
        this.equippedItems = equippedItems;
    }

    @NotNull
    public Map<String, JsonObjectMap> getSettings() {
        return this.settings;
    }

    @NotNull
    public Map<Cosmetic.CosmeticType, String> getEquippedItems() {
        return this.equippedItems;
    }

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.LOAD_COSMETICS_SETTINGS;
    }
}
