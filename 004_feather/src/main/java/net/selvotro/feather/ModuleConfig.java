/*
 * Base settings shared by modules: the toggle keybind, its notification and HUD selection are
 * declared through ConfigOption, along with a transient enabled flag, while favorite, canRenderMod
 * and extraJson are plain transient fields.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public abstract class ModuleConfig {
    /**
     * Order index -2 in group modKeybind puts the keybind ahead of its notify option at -1.
     */
    @ConfigOption(key = "coreModToggleKey", translationKey = "feather.module.config.ModuleConfig.coreModToggleKey", defaultValue = "0", order = @ConfigOrder(index = -2, group = "modKeybind"))
    public KeyBinding coreModToggleKey;
    @ConfigOption(key = "coreModToggleKeyNotify", translationKey = "feather.module.config.ModuleConfig.coreModToggleKeyNotify", defaultValue = "true", order = @ConfigOrder(index = -1, group = "modKeybind"))
    public boolean coreModToggleKeyNotify;
    @ConfigOption(key = "hudSelection", translationKey = "feather.module.config.ModuleConfig.hudSelection", defaultValue = "true", order = @ConfigOrder(index = -2))
    public boolean hudSelection;
    /**
     * Order index -10 is the lowest among these options, so enabled sorts first.
     */
    @ConfigOption(key = "enabled", translationKey = "feather.commonterm.enabled", order = @ConfigOrder(index = -10))
    public transient boolean enabled;
    /**
     * These fields are transient, which Gson's default settings exclude from serialization.
     */
    @SerializedName(value="favorite")
    public transient boolean favorite;
    @SerializedName(value="canRenderMod")
    public transient boolean canRenderMod;
    public transient Map<String, JsonElement> extraJson;

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Returns null when canRenderMod is true and false otherwise; it never returns true.
     */
    public Boolean getRenderFlag() {
        return this.canRenderMod ? null : Boolean.valueOf(false);
    }

    public boolean isFavorite() {
        return this.favorite;
    }

    /**
     * The base class always answers true; subclasses may override this.
     */
    public boolean isAlwaysVisible() {
        return true;
    }
}
