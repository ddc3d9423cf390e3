/*
 * Base settings shared by every module configuration, declared as annotated fields that carry a
 * key, a translation key, a default value and an ordering hint. The transient fields are skipped
 * by Gson under its default settings, so enabled, favorite, canRenderMod and extraData are left
 * out of serialized output unless the Gson instance is configured otherwise.
 */
package net.selvotro.feather;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A base for all {@link ModuleConfig} objects.
 */
public abstract class ModuleConfig {

    /**
     * Both keybind settings share the parent "modKeybind", and their order values -2 and -1 place
     * the toggle key before its notify flag.
     */
    @SettingInfo(
            key = "coreModToggleKey",
            translationKey = "wish.module.config.ModuleConfig.coreModToggleKey",
            defaultValue = "0",
            order = @Order(
                    value = -2,
                    parent = "modKeybind"
            )
    )
    public KeyCombo modToggleKeybind;

    @SettingInfo(
            key = "coreModToggleKeyNotify",
            translationKey = "wish.module.config.ModuleConfig.coreModToggleKeyNotify",
            defaultValue = "true",
            order = @Order(
                    value = -1,
                    parent = "modKeybind"
            )
    )
    public boolean modToggleKeyNotify;

    @SettingInfo(
            key = "hudSelection",
            translationKey = "wish.module.config.ModuleConfig.hudSelection",
            defaultValue = "true",
            order = @Order(
                    value = -2
            )
    )
    public boolean hudSelection;

    /**
     * No defaultValue is given, and order -10 is the lowest in this class, so this setting sorts
     * ahead of the others.
     */
    @SettingInfo(
            key = "enabled",
            translationKey = "wish.commonterm.enabled",
            order = @Order(
                    value = -10
            )
    )
    public transient boolean enabled;

    @SerializedName("favorite")
    public transient boolean favorite;

    @SerializedName("canRenderMod")
    public transient boolean canRenderMod;

    public transient Map<String, JsonElement> extraData;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @return {@code null} when the mod can be rendered, otherwise {@code false}
     */
    public Boolean getCanRenderMod() {
        // Tri-state result: null when rendering is allowed and false otherwise; it never returns
        // true.
        return canRenderMod ? null : false;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Returns true here; subclasses may override it.
     */
    public boolean isSupported() {
        return true;
    }
}
