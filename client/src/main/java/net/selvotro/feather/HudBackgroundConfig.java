/*
 * Bound HUD settings for display mode, background, border and text, layered on AnchoredPosition.
 * Each @SettingInfo gives the stored key, a string default and the display order. Many fields are
 * tied by dependsOn to another setting: background colour, background type and border to the
 * "background" display mode; width and height to the "static" background type; and both paddings
 * to the "dynamic" type.
 */
package net.selvotro.feather;

import java.awt.Color;

public class HudBackgroundConfig extends AnchoredPosition {

    @Bindings
    @Order(value = 0)
    public ModDescriptor titleStyle = new ModDescriptor("wish.titles.style");

    @Bindings
    @SettingInfo(key = "displayMode", translationKey = "wish.commonterm.displaymode", defaultValue = "background", order = @Order(value = 1))
    public DisplayMode displayMode;

    @Bindings
    @SettingInfo(key = "backgroundColor", translationKey = "wish.commonterm.background", defaultValue = "7/7/7/146", dependsOn = @Dependency(key = "displayMode", value = "background"), order = @Order(value = 2))
    public Color backgroundColor;

    @Bindings
    @SettingInfo(key = "backgroundType", translationKey = "wish.module.config.SimpleHUDElementConfig.backgroundType", defaultValue = "static", order = @Order(value = 3), dependsOn = @Dependency(key = "displayMode", value = "background"))
    public PlacementMode backgroundType;

    /**
     * Width ranges 40 to 70 with default 60; height ranges 10 to 25 with default 20. Both apply
     * only with the static type.
     */
    @Bindings
    @SettingInfo(key = "backgroundWidth", translationKey = "wish.module.config.SimpleHUDElementConfig.backgroundWidth", defaultValue = "60", dependsOn = @Dependency(key = "backgroundType", value = "static"), order = @Order(value = 4))
    @Range(min = 40, max = 70)
    public int backgroundWidth;

    @Bindings
    @SettingInfo(key = "backgroundHeight", translationKey = "wish.module.config.SimpleHUDElementConfig.backgroundHeight", defaultValue = "20", dependsOn = @Dependency(key = "backgroundType", value = "static"), order = @Order(value = 5))
    @Range(min = 10, max = 25)
    public int backgroundHeight;

    /**
     * Paddings range 0 to 25, defaulting to 8 horizontal and 6 vertical, and are tied to the
     * dynamic type rather than the fixed size.
     */
    @Bindings
    @SettingInfo(key = "horizontalPadding", translationKey = "wish.module.config.SimpleHUDElementConfig.horizontalPadding", defaultValue = "8", order = @Order(value = 6), dependsOn = @Dependency(key = "backgroundType", value = "dynamic"))
    @Range(min = 0, max = 25)
    public int horizontalPadding;

    @Bindings
    @SettingInfo(key = "verticalPadding", translationKey = "wish.module.config.SimpleHUDElementConfig.verticalPadding", defaultValue = "6", order = @Order(value = 7), dependsOn = @Dependency(key = "backgroundType", value = "dynamic"))
    @Range(min = 0, max = 25)
    public int verticalPadding;

    @Bindings
    @SettingInfo(key = "border", translationKey = "wish.commonterm.border", defaultValue = "false", order = @Order(value = 9), dependsOn = @Dependency(key = "displayMode", value = "background"))
    public boolean border;

    /**
     * This dependency names only the key, not a value, and points at the boolean border setting.
     */
    @Bindings
    @SettingInfo(key = "borderColor", translationKey = "wish.commonterm.bordercolor", defaultValue = "0/0/0/255", dependsOn = @Dependency(key = "border"), order = @Order(value = 10))
    public Color borderColor;

    /**
     * The stored key is "borderThickness1", not the field name. Renaming the field must keep the
     * key, or saved values will not map back. The range is 0.1 to 2.
     */
    @Bindings
    @SettingInfo(key = "borderThickness1", translationKey = "wish.commonterm.borderthickness", defaultValue = "1.0", dependsOn = @Dependency(key = "border"), order = @Order(value = 11))
    @Range(min = 0.1, max = 2)
    public double borderThickness;

    @Bindings
    @SettingInfo(key = "textColor", translationKey = "wish.commonterm.text", defaultValue = "false/255/255/255", order = @Order(value = 12))
    public ColorSetting textColor;

    @Bindings
    @SettingInfo(key = "textShadow", translationKey = "wish.commonterm.textshadow", defaultValue = "false", order = @Order(value = 13))
    public boolean textShadow;
}
