package net.selvotro.feather;

import java.awt.Color;

/**
 * Options form dependency chains. Background color, type and border need displayMode "background".
 * Width and height need type "static", padding needs type "dynamic", and border color and
 * thickness need border on. Width and height defaults and ranges equal ElementSizeDefaults.
 * Thickness uses the same key "borderThickness1" as BackgroundElementConfig.
 */
public class SimpleHudElementConfig extends HudElement2 {
    @ConfigField
    @Order(index = 0)
    public NamedEntry style = new NamedEntry("feather.titles.style");

    @ConfigField
    @SettingInfo(key = "displayMode", translationKey = "feather.commonterm.displaymode", defaultValue = "background", order = @Order(index = 1))
    public DisplayMode2 displayMode;

    @ConfigField
    @SettingInfo(key = "backgroundColor", translationKey = "feather.commonterm.background", defaultValue = "7/7/7/146", dependency = @Dependency(key = "displayMode", value = "background"), order = @Order(index = 2))
    public Color backgroundColor;

    @ConfigField
    @SettingInfo(key = "backgroundType", translationKey = "feather.module.config.SimpleHUDElementConfig.backgroundType", defaultValue = "static", order = @Order(index = 3), dependency = @Dependency(key = "displayMode", value = "background"))
    public BackgroundType backgroundType;

    @ConfigField
    @SettingInfo(key = "backgroundWidth", translationKey = "feather.module.config.SimpleHUDElementConfig.backgroundWidth", defaultValue = "60", dependency = @Dependency(key = "backgroundType", value = "static"), order = @Order(index = 4))
    @Range(min = 40, max = 70)
    public int backgroundWidth;

    @ConfigField
    @SettingInfo(key = "backgroundHeight", translationKey = "feather.module.config.SimpleHUDElementConfig.backgroundHeight", defaultValue = "20", dependency = @Dependency(key = "backgroundType", value = "static"), order = @Order(index = 5))
    @Range(min = 10, max = 25)
    public int backgroundHeight;

    @ConfigField
    @SettingInfo(key = "horizontalPadding", translationKey = "feather.module.config.SimpleHUDElementConfig.horizontalPadding", defaultValue = "8", order = @Order(index = 6), dependency = @Dependency(key = "backgroundType", value = "dynamic"))
    @Range(min = 0, max = 25)
    public int horizontalPadding;

    @ConfigField
    @SettingInfo(key = "verticalPadding", translationKey = "feather.module.config.SimpleHUDElementConfig.verticalPadding", defaultValue = "6", order = @Order(index = 7), dependency = @Dependency(key = "backgroundType", value = "dynamic"))
    @Range(min = 0, max = 25)
    public int verticalPadding;


    @ConfigField
    @SettingInfo(key = "border", translationKey = "feather.commonterm.border", defaultValue = "false", order = @Order(index = 9), dependency = @Dependency(key = "displayMode", value = "background"))
    public boolean border;

    @ConfigField
    @SettingInfo(key = "borderColor", translationKey = "feather.commonterm.bordercolor", defaultValue = "0/0/0/255", dependency = @Dependency(key = "border"), order = @Order(index = 10))
    public Color borderColor;

    @ConfigField
    @SettingInfo(key = "borderThickness1", translationKey = "feather.commonterm.borderthickness", defaultValue = "1.0", dependency = @Dependency(key = "border"), order = @Order(index = 11))
    @Range(min = 0.1, max = 2.0)
    public double borderThickness;

    @ConfigField
    @SettingInfo(key = "textColor", translationKey = "feather.commonterm.text", defaultValue = "false/255/255/255", order = @Order(index = 12))
    public ChromaColor textColor;

    @ConfigField
    @SettingInfo(key = "textShadow", translationKey = "feather.commonterm.textshadow", defaultValue = "false", order = @Order(index = 13))
    public boolean textShadow;

}
