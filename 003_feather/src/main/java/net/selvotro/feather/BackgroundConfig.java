/*
 * Declares the background and border settings of a HUD layout, with each field bound to a stored
 * setting key, a default value and a display order.
 */
package net.selvotro.feather;

import java.awt.Color;

public class BackgroundConfig extends HudLayout {
    /**
     * This title entry has Order 0, the lowest in the group, and the settings after it are
     * numbered 1 to 5.
     */
    @Group
    @Order(0)
    public ModInfo style = new ModInfo("feather.titles.style");

    @Group
    @Setting(key = "background", title = "feather.commonterm.background", defaultValue = "false", order = @Order(1))
    public boolean background;

    @Group
    @Setting(key = "backgroundColor", title = "feather.commonterm.backgroundcolor", defaultValue = "7/7/7/146", order = @Order(2))
    public Color backgroundColor;

    /**
     * The border, border color and thickness settings each depend on the "background" key.
     */
    @Group
    @Setting(key = "border", title = "feather.commonterm.border", defaultValue = "false", dependsOn = {@Dependency(key = "background")}, order = @Order(3))
    public boolean border;

    @Group
    @Setting(key = "borderColor", title = "feather.commonterm.bordercolor", defaultValue = "0/0/0/255", dependsOn = {@Dependency(key = "background")}, order = @Order(4))
    public Color borderColor;

    /**
     * The stored key is borderThickness1, not the field name. The Range limits the value to
     * 0.1–2.0, and the 1.0 default lies inside it.
     */
    @Group
    @Setting(key = "borderThickness1", title = "feather.commonterm.borderthickness", defaultValue = "1.0", dependsOn = {@Dependency(key = "background")}, order = @Order(5))
    @Range(min = 0.1, max = 2.0)
    public double borderThickness;
}
