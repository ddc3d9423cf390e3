/*
 * Gson-mapped pair of colour settings and HUD position; the constructor copies the split flag into
 * the position's enabled field, so a null argument throws.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class HudSettingsEntry {
    @SerializedName("settings") public ColorEntry settings;
    @SerializedName("hudElementConfig") public AnchoredPosition hudConfig;

    public HudSettingsEntry(ColorEntry settings, AnchoredPosition config) {
        this.settings = settings;
        this.hudConfig = config;
        this.hudConfig.enabled = settings.isSplit();
    }
}
