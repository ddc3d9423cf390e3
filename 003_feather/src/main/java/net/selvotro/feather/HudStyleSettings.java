package net.selvotro.feather;

import java.awt.Color;

public class HudStyleSettings extends HudLayout {
    @Group
    @Order(index = 0)
    public ModInfo titleStyle = new ModInfo("feather.titles.style");
    @Group
    @SettingInfo(
            key = "background",
            displayName = "feather.commonterm.background",
            defaultValue = "true",
            order = @Order(index = 1)
    )
    public boolean background;
    /**
     * Settings with a condition on "background" depend on the background toggle.
     */
    @Group
    @SettingInfo(
            key = "backgroundColor",
            displayName = "feather.commonterm.backgroundcolor",
            defaultValue = "7/7/7/146",
            condition = @Dependency(key = "background"),
            order = @Order(index = 2)
    )
    public Color backgroundColor;
    @Group
    @SettingInfo(
            key = "border",
            displayName = "feather.commonterm.border",
            defaultValue = "false",
            order = @Order(index = 3),
            condition = @Dependency(key = "background")
    )
    public boolean border;
    @Group
    @SettingInfo(
            key = "borderColor",
            displayName = "feather.commonterm.bordercolor",
            defaultValue = "0/0/0/255",
            condition = @Dependency(key = "background"),
            order = @Order(index = 4)
    )
    public Color borderColor;
    /**
     * Values are limited to 0.1 through 2.0, with 1.0 as default.
     */
    @Group
    @SettingInfo(
            key = "borderThickness1",
            displayName = "feather.commonterm.borderthickness",
            defaultValue = "1.0",
            condition = @Dependency(key = "background"),
            order = @Order(index = 5)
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
