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
    @ConfigOrder(index = 0)
    public NamedEntry style = new NamedEntry("feather.titles.style");

    @ConfigField
    @ConfigOption(key = "displayMode", translationKey = "feather.commonterm.displaymode", defaultValue = "background", order = @ConfigOrder(index = 1))
    public DisplayMode2 displayMode;

    @ConfigField
    @ConfigOption(key = "backgroundColor", translationKey = "feather.commonterm.background", defaultValue = "7/7/7/146", dependency = @ConfigDependency(key = "displayMode", value = "background"), order = @ConfigOrder(index = 2))
    public Color backgroundColor;

    @ConfigField
    @ConfigOption(key = "backgroundType", translationKey = "feather.module.config.SimpleHUDElementConfig.backgroundType", defaultValue = "static", order = @ConfigOrder(index = 3), dependency = @ConfigDependency(key = "displayMode", value = "background"))
    public BackgroundType backgroundType;

    @ConfigField
    @ConfigOption(key = "backgroundWidth", translationKey = "feather.module.config.SimpleHUDElementConfig.backgroundWidth", defaultValue = "60", dependency = @ConfigDependency(key = "backgroundType", value = "static"), order = @ConfigOrder(index = 4))
    @IntRange(min = 40, max = 70)
    public int backgroundWidth;

    @ConfigField
    @ConfigOption(key = "backgroundHeight", translationKey = "feather.module.config.SimpleHUDElementConfig.backgroundHeight", defaultValue = "20", dependency = @ConfigDependency(key = "backgroundType", value = "static"), order = @ConfigOrder(index = 5))
    @IntRange(min = 10, max = 25)
    public int backgroundHeight;

    @ConfigField
    @ConfigOption(key = "horizontalPadding", translationKey = "feather.module.config.SimpleHUDElementConfig.horizontalPadding", defaultValue = "8", order = @ConfigOrder(index = 6), dependency = @ConfigDependency(key = "backgroundType", value = "dynamic"))
    @IntRange(min = 0, max = 25)
    public int horizontalPadding;

    @ConfigField
    @ConfigOption(key = "verticalPadding", translationKey = "feather.module.config.SimpleHUDElementConfig.verticalPadding", defaultValue = "6", order = @ConfigOrder(index = 7), dependency = @ConfigDependency(key = "backgroundType", value = "dynamic"))
    @IntRange(min = 0, max = 25)
    public int verticalPadding;


    @ConfigField
    @ConfigOption(key = "border", translationKey = "feather.commonterm.border", defaultValue = "false", order = @ConfigOrder(index = 9), dependency = @ConfigDependency(key = "displayMode", value = "background"))
    public boolean border;

    @ConfigField
    @ConfigOption(key = "borderColor", translationKey = "feather.commonterm.bordercolor", defaultValue = "0/0/0/255", dependency = @ConfigDependency(key = "border"), order = @ConfigOrder(index = 10))
    public Color borderColor;

    @ConfigField
    @ConfigOption(key = "borderThickness1", translationKey = "feather.commonterm.borderthickness", defaultValue = "1.0", dependency = @ConfigDependency(key = "border"), order = @ConfigOrder(index = 11))
    @DoubleRange(min = 0.1, max = 2.0)
    public double borderThickness;

    @ConfigField
    @ConfigOption(key = "textColor", translationKey = "feather.commonterm.text", defaultValue = "false/255/255/255", order = @ConfigOrder(index = 12))
    public ChromaColor textColor;

    @ConfigField
    @ConfigOption(key = "textShadow", translationKey = "feather.commonterm.textshadow", defaultValue = "false", order = @ConfigOrder(index = 13))
    public boolean textShadow;

}
