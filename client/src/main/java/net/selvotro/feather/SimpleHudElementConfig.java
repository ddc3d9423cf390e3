/*
 * Appearance settings for simple text HUD elements, ordered from 0 to 13. The settings unlock in a
 * chain: displayMode background enables the colour, type and border settings. backgroundType
 * static enables fixed width and height, and dynamic enables padding. border then enables its
 * colour and thickness.
 */
package net.selvotro.feather;

import java.awt.Color;

public class SimpleHudElementConfig extends AnchoredPosition {
    @Bindings
    @Order(value = 0)
    public NamedEntry style = new NamedEntry("feather.titles.style");

    @Bindings
    @SettingInfo(key = "displayMode", translationKey = "feather.commonterm.displaymode", defaultValue = "background", order = @Order(value = 1))
    public DisplayMode2 displayMode;

    @Bindings
    @SettingInfo(key = "backgroundColor", translationKey = "feather.commonterm.background", defaultValue = "7/7/7/146", dependsOn = @Dependency(key = "displayMode", value = "background"), order = @Order(value = 2))
    public Color backgroundColor;

    @Bindings
    @SettingInfo(key = "backgroundType", translationKey = "feather.module.config.SimpleHUDElementConfig.backgroundType", defaultValue = "static", order = @Order(value = 3), dependsOn = @Dependency(key = "displayMode", value = "background"))
    public BackgroundType backgroundType;

    /**
     * The range and default match the width values in ElementSizeDefaults; the same holds for
     * height below.
     */
    @Bindings
    @SettingInfo(key = "backgroundWidth", translationKey = "feather.module.config.SimpleHUDElementConfig.backgroundWidth", defaultValue = "60", dependsOn = @Dependency(key = "backgroundType", value = "static"), order = @Order(value = 4))
    @Range(min = 40, max = 70)
    public int backgroundWidth;

    @Bindings
    @SettingInfo(key = "backgroundHeight", translationKey = "feather.module.config.SimpleHUDElementConfig.backgroundHeight", defaultValue = "20", dependsOn = @Dependency(key = "backgroundType", value = "static"), order = @Order(value = 5))
    @Range(min = 10, max = 25)
    public int backgroundHeight;

    /**
     * Both paddings depend on backgroundType dynamic, the alternative to the fixed width and
     * height above.
     */
    @Bindings
    @SettingInfo(key = "horizontalPadding", translationKey = "feather.module.config.SimpleHUDElementConfig.horizontalPadding", defaultValue = "8", order = @Order(value = 6), dependsOn = @Dependency(key = "backgroundType", value = "dynamic"))
    @Range(min = 0, max = 25)
    public int horizontalPadding;

    @Bindings
    @SettingInfo(key = "verticalPadding", translationKey = "feather.module.config.SimpleHUDElementConfig.verticalPadding", defaultValue = "6", order = @Order(value = 7), dependsOn = @Dependency(key = "backgroundType", value = "dynamic"))
    @Range(min = 0, max = 25)
    public int verticalPadding;


    /**
     * Order 9 comes right after 7; no setting in this class uses 8.
     */
    @Bindings
    @SettingInfo(key = "border", translationKey = "feather.commonterm.border", defaultValue = "false", order = @Order(value = 9), dependsOn = @Dependency(key = "displayMode", value = "background"))
    public boolean border;

    /**
     * This dependency names only the key, with no value.
     */
    @Bindings
    @SettingInfo(key = "borderColor", translationKey = "feather.commonterm.bordercolor", defaultValue = "0/0/0/255", dependsOn = @Dependency(key = "border"), order = @Order(value = 10))
    public Color borderColor;

    /**
     * Its setting key is borderThickness1, which differs from the field name; the range allows
     * fractional values from 0.1 to 2.0.
     */
    @Bindings
    @SettingInfo(key = "borderThickness1", translationKey = "feather.commonterm.borderthickness", defaultValue = "1.0", dependsOn = @Dependency(key = "border"), order = @Order(value = 11))
    @Range(min = 0.1, max = 2.0)
    public double borderThickness;

    /**
     * textColor is a ChromaColor, so its default string has a different form from the plain Color
     * defaults above.
     */
    @Bindings
    @SettingInfo(key = "textColor", translationKey = "feather.commonterm.text", defaultValue = "false/255/255/255", order = @Order(value = 12))
    public ChromaColor textColor;

    @Bindings
    @SettingInfo(key = "textShadow", translationKey = "feather.commonterm.textshadow", defaultValue = "false", order = @Order(value = 13))
    public boolean textShadow;

}
