package net.selvotro.feather;

import java.awt.Color;

public class HudStyleSettings extends HudLayout {
    @Group
    @Order(value = 0)
    public ModInfo titleStyle = new ModInfo("feather.titles.style");
    @Group
    @SettingInfo(
            key = "background",
            translationKey = "feather.commonterm.background",
            defaultValue = "true",
            order = @Order(value = 1)
    )
    public boolean background;
    /**
     * Settings with a condition on "background" depend on the background toggle.
     */
    @Group
    @SettingInfo(
            key = "backgroundColor",
            translationKey = "feather.commonterm.backgroundcolor",
            defaultValue = "7/7/7/146",
            dependsOn = @Dependency(key = "background"),
            order = @Order(value = 2)
    )
    public Color backgroundColor;
    @Group
    @SettingInfo(
            key = "border",
            translationKey = "feather.commonterm.border",
            defaultValue = "false",
            order = @Order(value = 3),
            dependsOn = @Dependency(key = "background")
    )
    public boolean border;
    @Group
    @SettingInfo(
            key = "borderColor",
            translationKey = "feather.commonterm.bordercolor",
            defaultValue = "0/0/0/255",
            dependsOn = @Dependency(key = "background"),
            order = @Order(value = 4)
    )
    public Color borderColor;
    /**
     * Values are limited to 0.1 through 2.0, with 1.0 as default.
     */
    @Group
    @SettingInfo(
            key = "borderThickness1",
            translationKey = "feather.commonterm.borderthickness",
            defaultValue = "1.0",
            dependsOn = @Dependency(key = "background"),
            order = @Order(value = 5)
    )
    @Range(min = 0.1, max = 2.0)
    public double borderThickness;

    /**
     * Copies the five style values only; titleStyle is left as is. Color objects are shared by
     * reference, and java.awt.Color is immutable.
     */
    public void copyFrom(HudStyleSettings layoutSource) {
        background = layoutSource.background;
        border = layoutSource.border;
        borderThickness = layoutSource.borderThickness;
        backgroundColor = layoutSource.backgroundColor;
        borderColor = layoutSource.borderColor;
    }
}
