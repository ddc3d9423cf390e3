/*
 * Pairs one counter's settings with its HUD layout for JSON storage. The constructor sets the
 * layout's enabled flag from split, so a new split counter starts with its layout enabled.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

public class CounterEntry {
    @SerializedName("settings")
    public CounterSettings settings;
    @SerializedName("hudElementConfig")
    public HudLayout hudConfig;

    public CounterEntry(CounterSettings settings, HudLayout hudConfig) {
        this.settings = settings;
        this.hudConfig = hudConfig;
        this.hudConfig.enabled = settings.isSplit();
    }
}
