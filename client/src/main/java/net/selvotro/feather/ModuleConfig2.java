/*
 * Declares the settings that every module shares as public fields: the toggle key, its
 * notification flag, HUD selection and the enabled flag. Each carries SettingInfo metadata with a
 * key, a translation key, an optional default and an Order. The accessors read the fields
 * directly, and subclasses add their own settings and may override isConfigurable.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

public abstract class ModuleConfig2 {

    @SettingInfo(
            key = "coreModToggleKey",
            translationKey = "feather.module.config.ModuleConfig.coreModToggleKey",
            defaultValue = "0",
            order = @Order(value = -2, group = "modKeybind")
    )
    public KeyCombination coreModToggleKey;

    @SettingInfo(
            key = "coreModToggleKeyNotify",
            translationKey = "feather.module.config.ModuleConfig.coreModToggleKeyNotify",
            defaultValue = "true",
            order = @Order(value = -1, group = "modKeybind")
    )
    public boolean coreModToggleKeyNotify;

    /**
     * Has the same Order value, -2, as coreModToggleKey, but no group.
     */
    @SettingInfo(
            key = "hudSelection",
            translationKey = "feather.module.config.ModuleConfig.hudSelection",
            defaultValue = "true",
            order = @Order(value = -2)
    )
    public boolean hudSelection;

    /**
     * Unlike the options above, this one has no defaultValue.
     */
    @SettingInfo(
            key = "enabled",
            translationKey = "feather.commonterm.enabled",
            order = @Order(
                    value = -10
            )
    )
    public transient boolean enabled;
    /**
     * Gson skips transient fields by default, so this name is unused under default settings.
     * favorite stays false unless code sets it.
     */
    @SerializedName("favorite")
    public transient boolean favorite;
    @SerializedName("canRenderMod")
    public transient boolean canRenderMod;
    public transient Map<String, JsonElement> extraProperties;

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Never returns TRUE: it returns null when canRenderMod is set and false otherwise.
     */
    public Boolean getCanRenderMod() {
        return canRenderMod ? null : false;
    }

    public boolean isFavorite() {
        return this.favorite;
    }
    /**
     * Not final, so subclasses can override this to return false.
     */
    public boolean isConfigurable() {
        return true;
    }
}
