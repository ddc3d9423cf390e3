/*
 * Holds user-adjustable background and border settings as public fields. Their annotations supply
 * a settings key, translation key, text default and ordering, and every entry after the background
 * flag also depends on that flag's key. @Range bounds borderThickness to 0.1 to 2.0, and copyFrom
 * moves values between instances.
 */
package net.selvotro.feather;

import java.awt.Color;

/**
 * 背景配置类，允许用户自定义背景外观
 */
public class BackgroundConfig extends AnchoredPosition {

    @Bindings
    @Order(value = 0)
    public ModDescriptor titleStyle = new ModDescriptor("wish.titles.style");

    @Bindings
    @SettingInfo(key = "background", translationKey = "wish.commonterm.background", defaultValue = "true", order = @Order(value = 1))
    public boolean background;

    @Bindings
    @SettingInfo(key = "backgroundColor", translationKey = "wish.commonterm.backgroundcolor", defaultValue = "7/7/7/146", dependsOn = @Dependency(key = "background"), order = @Order(value = 2))
    public Color backgroundColor;

    @Bindings
    @SettingInfo(key = "border", translationKey = "wish.commonterm.border", defaultValue = "false", order = @Order(value = 3), dependsOn = @Dependency(key = "background"))
    public boolean border;

    @Bindings
    @SettingInfo(key = "borderColor", translationKey = "wish.commonterm.bordercolor", defaultValue = "0/0/0/255", dependsOn = @Dependency(key = "background"), order = @Order(value = 4))
    public Color borderColor;

    @Bindings
    @SettingInfo(key = "borderThickness1", translationKey = "wish.commonterm.borderthickness", defaultValue = "1.0", dependsOn = @Dependency(key = "background"), order = @Order(value = 5))
    @Range(min = 0.1, max = 2.0)
    public double borderThickness;

    /**
     * Copies the five annotated setting values from config and leaves titleStyle and anything
     * inherited from AnchoredPosition unchanged. The Color references are shared rather than
     * copied, which is harmless because java.awt.Color has no setters.
     */
    public void copyFrom(BackgroundConfig config) {
        this.background = config.background;
        this.border = config.border;
        this.borderThickness = config.borderThickness;
        this.backgroundColor = config.backgroundColor;
        this.borderColor = config.borderColor;
    }
}
