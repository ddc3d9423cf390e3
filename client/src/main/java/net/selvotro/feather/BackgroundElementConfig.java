/*
 * Declares a HUD element's background and border settings on top of the anchored position
 * settings. Annotations give each setting its stored key, translation key, default and display
 * order, from 0 to 5.
 */
package net.selvotro.feather;

import java.awt.Color;

/**
 * Background and border settings. The border options depend on "background" being on, not on
 * "border". Thickness is stored under the key "borderThickness1" and limited to 0.1 to 2.0.
 */
public class BackgroundElementConfig extends AnchoredPosition {
    /**
     * A titled entry with no key or default, placed first by order 0 to head the group.
     */
    @Bindings
    @Order(value = 0)
    public NamedEntry style = new NamedEntry("feather.titles.style");

    /**
     * Off by default, so the three border settings stay gated until it is enabled.
     */
    @Bindings
    @SettingInfo(key = "background", translationKey = "feather.commonterm.background", defaultValue = "false", order = @Order(value = 1))
    public boolean background;

    @Bindings
    @SettingInfo(key = "backgroundColor", translationKey = "feather.commonterm.backgroundcolor", defaultValue = "7/7/7/146", order = @Order(value = 2))
    public Color backgroundColor;

    @Bindings
    @SettingInfo(key = "border", translationKey = "feather.commonterm.border", defaultValue = "false", dependsOn = @Dependency(key = "background"), order = @Order(value = 3))
    public boolean border;

    @Bindings
    @SettingInfo(key = "borderColor", translationKey = "feather.commonterm.bordercolor", defaultValue = "0/0/0/255", dependsOn = @Dependency(key = "background"), order = @Order(value = 4))
    public Color borderColor;

    @Bindings
    @SettingInfo(key = "borderThickness1", translationKey = "feather.commonterm.borderthickness", defaultValue = "1.0", dependsOn = @Dependency(key = "background"), order = @Order(value = 5))
    @Range(min = 0.1, max = 2.0)
    public double borderThickness;
}
